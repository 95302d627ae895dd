package com.pririto.sdk.api;

import com.pririto.sdk.api.models.Coordinates;
import com.pririto.sdk.api.models.Environment;

/**
 * The request class for the {@link Pririto#getVenueList(VenueListRequest, VenueListCallback)} method.
 * The request takes in an {@link Environment} enum, a boolean value for whether active/inactive
 * venues are required, and an optional {@link Coordinates} object to fetch a venues in the
 * immediate vicinity of the geo-location.
 *
 */
public class VenueListRequest {

    /**
     * Fields are copied from the builder when the request is built, so later builder changes do
     * not affect it. Any unset field other than environment and activeVenuesOnly stays null.
     */
    public final Environment environment;
    public final Boolean activeVenuesOnly;
    public final Coordinates coordinates;
    public final String name;
    public final String description;
    public final String deploymentType;
    public final Integer recordTime;

    /**
     * Takes the builder as-is without validation; a null environment or flag passes through if the
     * builder was set that way.
     */
    public VenueListRequest(Builder builder) {
        this.environment = builder.environment;
        this.activeVenuesOnly = builder.activeVenuesOnly;
        this.coordinates = builder.coordinates;
        this.name = builder.name;
        this.description = builder.description;
        this.deploymentType = builder.deploymentType;
        this.recordTime = builder.recordTime;
    }

    public Boolean getActiveVenuesOnly() {
        return activeVenuesOnly;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public String getDeploymentType() {
        return deploymentType;
    }

    public String getDescription() {
        return description;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getName() {
        return name;
    }

    public Integer getRecordTime() {
        return recordTime;
    }

    @Override
    public String toString() {
        return "VenueListRequest{" +
                "environment=" + environment +
                ", activeVenuesOnly=" + activeVenuesOnly +
                ", coordinates=" + coordinates +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", deploymentType='" + deploymentType + '\'' +
                ", recordTime=" + recordTime +
                '}';
    }

    /**
     * Fields are public, so they can be set directly as well as through the chained setters.
     * Defaults are PRODUCTION and active venues only.
     */
    public static class Builder {

        public Environment environment = Environment.PRODUCTION;
        /**
         * Boxed Boolean, so setActiveVenuesOnlyFlag(null) stores null rather than a false value.
         */
        public Boolean activeVenuesOnly = true;

        public Coordinates coordinates;
        public String name;
        public String description;
        public String deploymentType;
        public Integer recordTime;

        /**
         * Builds the Venue List request. Use the parameters in the Builder to build the request.
         *
         * @return The venue list request.
         */
        public VenueListRequest build() {
            // Each call builds a new request from the current builder values, so one builder can
            // produce several requests.
            return new VenueListRequest(this);
        }

        /**
         * Sets whether active or inactive venues are required.
         *
         * @param activeVenuesOnly The flag representing if you want only active venues only.
         * @return The Builder.
         */
        public Builder setActiveVenuesOnlyFlag(Boolean activeVenuesOnly) {
            this.activeVenuesOnly = activeVenuesOnly;
            return this;
        }

        /**
         * Sets the coordinates (geo-location) to fetch venue list from a specific location.
         *
         * @param coordinates The geo-coordinates.
         * @return The Builder.
         */
        public Builder setCoordinates(Coordinates coordinates) {
            this.coordinates = coordinates;
            return this;
        }

        /**
         * Sets the deployment type to fetch venue list from a specific deployment type.
         *
         * @param deploymentType The deployment type.
         * @return The Builder.
         */
        public Builder setDeploymentType(String deploymentType) {
            this.deploymentType = deploymentType;
            return this;
        }

        /**
         * Sets the description to fetch venue list from a specific description.
         *
         * @param description The description.
         * @return The Builder.
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Use this method to set the desired environment.
         * <b> The default value is {@link Environment#PRODUCTION}.</b>
         *
         * @param env The environment to use with the
         *            {@link Pririto#getVenueList(VenueListRequest, VenueListCallback)} request.
         * @return The Builder.
         */
        public Builder setEnvironment(Environment env) {
            this.environment = env;
            return this;
        }

        /**
         * Sets the record time to fetch the venue list for.
         *
         * @param recordTime The record time to fetch the venue list for.
         * @return The Builder.
         */
        public Builder setMomentsRecordTime(Integer recordTime) {
            this.recordTime = recordTime;
            return this;
        }

        /**
         * Sets the name to fetch venue list from a specific name.
         *
         * @param name The name.
         * @return The Builder.
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }

    /**
     * Sets the same values the Builder field initializers already give, so it behaves like a plain
     * Builder.
     */
    public static class Default extends Builder {
        /**
         * Provides the default configuration for the Venue List request.
         * Sets the default Environment to be {@link Environment#PRODUCTION}
         * Sets the default to look for active venues to true.
         */
        public Default() {
            super.setEnvironment(Environment.PRODUCTION);
            super.setActiveVenuesOnlyFlag(true);
        }
    }
}
