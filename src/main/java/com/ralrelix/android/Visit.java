package com.ralrelix.android;

/**
 * A visit to a place: filled by VisitFactory through its setters.
 */
public class Visit {

    private Place place;
    private long arrivalTimeInMillis;
    private long departureTimeInMillis;
    private String visitID;

    public Place getPlace() {
        return place;
    }

    public long getArrivalTimeInMillis() {
        return arrivalTimeInMillis;
    }

    public long getDepartureTimeInMillis() {
        return departureTimeInMillis;
    }

    /**
     * Time spent at the place: up to the departure, or up to now while the visit is open.
     */
    public long getDwellTimeInMillis() {
        long end = departureTimeInMillis > 0 ? departureTimeInMillis : System.currentTimeMillis();
        return Math.max(0, end - arrivalTimeInMillis);
    }

    public String getVisitID() {
        return visitID;
    }

    void setPlace(Place place) {
        this.place = place;
    }

    void setArrivalTimeInMillis(long arrivalTimeInMillis) {
        this.arrivalTimeInMillis = arrivalTimeInMillis;
    }

    void setDepartureTimeInMillis(long departureTimeInMillis) {
        this.departureTimeInMillis = departureTimeInMillis;
    }

    void setVisitID(String visitID) {
        this.visitID = visitID;
    }

    @Override
    public String toString() {
        return "Visit[place=" + place + ", arrival=" + arrivalTimeInMillis + ", departure=" + departureTimeInMillis
                + ", id=" + visitID + "]";
    }
}
