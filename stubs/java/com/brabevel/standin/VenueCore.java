/*
 * Keeps one shared instance (get, reset) whose ref and of map each object to a long handle and
 * back by identity, so the same object always gets the same handle. The first call to site()
 * parses the venue file into linked site, building and level objects, then POIs and a graph of
 * nodes; site is assigned before POIs and nodes are placed because place() copies it into each of
 * them. POI queries and paths give nothing until the site's id is added to loadedSites. A path
 * runs Dijkstra between the graph nodes nearest each end on the same level, charging 10 m for a
 * change of level. A fix is put on level index 0 of the last building whose outline contains it.
 */
package com.brabevel.standin;

import android.app.ActivityThread;
import android.content.Context;

import com.brabevel.core.util.CppSharedPtr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Stand-in for the SDK's native positioning core (libmultiplatform.so, which cannot be had): a
 * plain Java core that {@link CoreShadows} route the SDK's native methods to under Robolectric.
 * It hands out handles for the objects it holds, keeps its state between calls and works from the
 * venue file res/raw/brabevel_venue.json (site, buildings, levels, POIs, path graph). It knows no
 * licence key, so every start is refused as the real core refuses a key it does not know.
 */
public final class VenueCore {

    private static VenueCore instance;

    public static synchronized VenueCore get() {
        if (instance == null) {
            instance = new VenueCore();
        }
        return instance;
    }

    /** Drops all state (a new process). */
    public static synchronized void reset() {
        instance = null;
    }

    // ---- handles ------------------------------------------------------------------------------

    private long nextHandle = 1;
    private final Map<Long, Object> objects = new HashMap<>();
    private final Map<Object, Long> handles = new IdentityHashMap<>();

    public synchronized CppSharedPtr ref(Object o) {
        if (o == null) {
            return null;
        }
        Long h = handles.get(o);
        if (h == null) {
            h = nextHandle++;
            handles.put(o, h);
            objects.put(h, o);
        }
        return new CppSharedPtr(h);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T of(CppSharedPtr ptr) {
        return ptr == null ? null : (T) objects.get(ptr.get());
    }

    // ---- state --------------------------------------------------------------------------------

    public Object params;
    public final Map<String, String> keyValues = new HashMap<>();
    public final Map<String, Object> savedLocations = new HashMap<>();
    public final Map<Long, Map<String, Object>> configurationSections = new HashMap<>();
    public final Set<Integer> loadedSites = new HashSet<>();
    public final Map<Long, List<Object>> listeners = new HashMap<>();
    public int pathMode;

    public synchronized CppSharedPtr addListener(CppSharedPtr manager, Object listener) {
        List<Object> list = listeners.get(manager.get());
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(manager.get(), list);
        }
        list.add(listener);
        return ref(listener);
    }

    public synchronized void removeListener(CppSharedPtr manager, CppSharedPtr listener) {
        List<Object> list = listeners.get(manager.get());
        if (list != null) {
            list.remove(of(listener));
        }
    }

    public synchronized List<Object> listenersOf(CppSharedPtr manager) {
        List<Object> list = listeners.get(manager.get());
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized Map<String, Object> section(CppSharedPtr ptr) {
        Map<String, Object> map = configurationSections.get(ptr.get());
        if (map == null) {
            map = new HashMap<>();
            configurationSections.put(ptr.get(), map);
        }
        return map;
    }

    // ---- venue --------------------------------------------------------------------------------

    public static final class SiteE {
        public int id;
        public String eid, title;
        public final List<BuildingE> buildings = new ArrayList<>();
        public double[][] outer;
    }

    public static final class BuildingE {
        public int id;
        public String eid, title;
        public SiteE site;
        public final List<LevelE> levels = new ArrayList<>();
        public double[][] outer;
    }

    public static final class LevelE {
        public int index;
        public String title, shortTitle, type;
        public BuildingE building;
    }

    /** A point of the venue: a POI, a graph node or a free location. */
    public static class LocE {
        public double lat, lon;
        public SiteE site;
        public BuildingE building;
        public LevelE level;
        public int type, state, headingAccuracyClass;
        public double accuracy, heading, headingAccuracy;
        public long timestamp;

        public boolean isValid() {
            return level != null && !Double.isNaN(lat) && !Double.isNaN(lon);
        }
    }

    public static final class PoiE extends LocE {
        public String id, eid, title, typeCode;
        public final List<String> keywords = new ArrayList<>();
    }

    public static final class NodeE extends LocE {
        public int id;
        public String portal;
        public final List<NodeE> links = new ArrayList<>();
    }

    public static final class CategoryE {
        public String title, icon;
        public final List<String> types = new ArrayList<>();
    }

    public static final class ContainerE {
        public final List<PoiE> pois = new ArrayList<>();
    }

    public static final class PathE {
        public LocE source, destination;
        public final List<NodeE> nodes = new ArrayList<>();
        public double distance;
    }

    public static final class GeoPointE {
        public double lat, lon;
    }

    private SiteE site;
    public final List<PoiE> pois = new ArrayList<>();
    public final List<NodeE> nodes = new ArrayList<>();
    public final List<CategoryE> categories = new ArrayList<>();

    /** The venue, read once from the raw resource of the SDK's package. */
    public synchronized SiteE site() {
        if (site == null) {
            try {
                read(new JSONObject(readVenueFile()));
            } catch (Exception e) {
                throw new IllegalStateException("venue file unreadable", e);
            }
        }
        return site;
    }

    private static String readVenueFile() throws Exception {
        Context context = ActivityThread.currentApplication();
        try (InputStream in = context.getResources().openRawResource(com.brabevel.core.R.raw.brabevel_venue)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static double[][] ring(JSONArray a) throws Exception {
        double[][] r = new double[a.length()][];
        for (int i = 0; i < a.length(); i++) {
            r[i] = new double[] {a.getJSONArray(i).getDouble(0), a.getJSONArray(i).getDouble(1)};
        }
        return r;
    }

    private void read(JSONObject v) throws Exception {
        JSONObject s = v.getJSONObject("site");
        SiteE siteE = new SiteE();
        siteE.id = s.getInt("id");
        siteE.eid = s.getString("eid");
        siteE.title = s.getString("title");
        siteE.outer = ring(s.getJSONArray("outer"));
        JSONArray bs = v.getJSONArray("buildings");
        for (int i = 0; i < bs.length(); i++) {
            JSONObject b = bs.getJSONObject(i);
            BuildingE be = new BuildingE();
            be.id = b.getInt("id");
            be.eid = b.getString("eid");
            be.title = b.getString("title");
            be.outer = ring(b.getJSONArray("outer"));
            be.site = siteE;
            JSONArray ls = b.getJSONArray("levels");
            for (int j = 0; j < ls.length(); j++) {
                JSONObject l = ls.getJSONObject(j);
                LevelE le = new LevelE();
                le.index = l.getInt("index");
                le.title = l.getString("title");
                le.shortTitle = l.getString("shortTitle");
                le.type = l.getString("type");
                le.building = be;
                be.levels.add(le);
            }
            siteE.buildings.add(be);
        }
        JSONArray cs = v.getJSONArray("categories");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            CategoryE ce = new CategoryE();
            ce.title = c.getString("title");
            ce.icon = c.getString("icon");
            JSONArray ts = c.getJSONArray("types");
            for (int j = 0; j < ts.length(); j++) {
                ce.types.add(ts.getString(j));
            }
            categories.add(ce);
        }
        site = siteE;
        JSONArray ps = v.getJSONArray("pois");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            PoiE pe = new PoiE();
            pe.id = p.getString("id");
            pe.eid = p.getString("eid");
            pe.title = p.getString("title");
            pe.typeCode = p.getString("type");
            JSONArray ks = p.getJSONArray("keywords");
            for (int j = 0; j < ks.length(); j++) {
                pe.keywords.add(ks.getString(j));
            }
            place(pe, p.getDouble("lat"), p.getDouble("lon"), p.getInt("building"), p.getInt("level"));
            pois.add(pe);
        }
        JSONArray ns = v.getJSONArray("nodes");
        Map<Integer, NodeE> byId = new HashMap<>();
        for (int i = 0; i < ns.length(); i++) {
            JSONObject n = ns.getJSONObject(i);
            NodeE ne = new NodeE();
            ne.id = n.getInt("id");
            ne.portal = n.optString("portal", null);
            place(ne, n.getDouble("lat"), n.getDouble("lon"), siteE.buildings.get(0).id, n.getInt("level"));
            byId.put(ne.id, ne);
            nodes.add(ne);
        }
        JSONArray es = v.getJSONArray("edges");
        for (int i = 0; i < es.length(); i++) {
            NodeE a = byId.get(es.getJSONArray(i).getInt(0));
            NodeE b = byId.get(es.getJSONArray(i).getInt(1));
            a.links.add(b);
            b.links.add(a);
        }
    }

    private void place(LocE loc, double lat, double lon, int buildingId, int levelIndex) {
        loc.lat = lat;
        loc.lon = lon;
        loc.site = site;
        loc.building = building(buildingId);
        loc.level = level(loc.building, levelIndex);
    }

    public BuildingE building(int id) {
        for (BuildingE b : site().buildings) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    public static LevelE level(BuildingE building, int index) {
        if (building != null) {
            for (LevelE l : building.levels) {
                if (l.index == index) {
                    return l;
                }
            }
        }
        return null;
    }

    /** A location at the given point, placed on the venue's building and level when given. */
    public LocE location(double lat, double lon, SiteE s, BuildingE b, LevelE l) {
        LocE loc = new LocE();
        loc.lat = lat;
        loc.lon = lon;
        loc.level = l;
        loc.building = b != null ? b : (l != null ? l.building : null);
        loc.site = s != null ? s : (loc.building != null ? loc.building.site : null);
        return loc;
    }

    // ---- POIs ---------------------------------------------------------------------------------

    public boolean isLoaded(int siteId) {
        return loadedSites.contains(siteId);
    }

    /** POIs of a loaded site, optionally of a building and level, filtered by type. */
    public ContainerE pois(SiteE s, BuildingE b, LevelE l, List<String> types) {
        ContainerE c = new ContainerE();
        if (s == null || !isLoaded(s.id)) {
            return c;
        }
        for (PoiE p : pois) {
            if ((b == null || p.building == b) && (l == null || p.level == l)
                    && (types == null || types.isEmpty() || types.contains(p.typeCode))) {
                c.pois.add(p);
            }
        }
        return c;
    }

    /** Case-insensitive search over title, type and keywords. */
    public ContainerE search(ContainerE in, String text) {
        ContainerE c = new ContainerE();
        String q = text.trim().toLowerCase(Locale.ROOT);
        for (PoiE p : in.pois) {
            boolean hit = p.title.toLowerCase(Locale.ROOT).contains(q) || p.typeCode.toLowerCase(Locale.ROOT).contains(q);
            for (String k : p.keywords) {
                hit |= k.toLowerCase(Locale.ROOT).contains(q);
            }
            if (hit) {
                c.pois.add(p);
            }
        }
        return c;
    }

    // ---- paths --------------------------------------------------------------------------------

    public static double distance(LocE a, LocE b) {
        double r = 6371000.0;
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    private NodeE nearestNode(LocE loc) {
        NodeE best = null;
        for (NodeE n : nodes) {
            if (n.level == loc.level && (best == null || distance(n, loc) < distance(best, loc))) {
                best = n;
            }
        }
        return best;
    }

    /** Shortest walk over the path graph from source to the nearest reachable destination; null when none. */
    public PathE path(LocE source, List<LocE> destinations) {
        PathE best = null;
        for (LocE destination : destinations) {
            PathE p = path(source, destination);
            if (p != null && (best == null || p.distance < best.distance)) {
                best = p;
            }
        }
        return best;
    }

    private PathE path(LocE source, LocE destination) {
        if (source == null || destination == null || !isLoaded(site().id)) {
            return null;
        }
        NodeE from = nearestNode(source);
        NodeE to = nearestNode(destination);
        if (from == null || to == null) {
            return null;
        }
        Map<NodeE, Double> cost = new HashMap<>();
        Map<NodeE, NodeE> previous = new HashMap<>();
        PriorityQueue<NodeE> queue = new PriorityQueue<>((x, y) -> Double.compare(cost.get(x), cost.get(y)));
        cost.put(from, 0.0);
        queue.add(from);
        while (!queue.isEmpty()) {
            NodeE n = queue.poll();
            if (n == to) {
                break;
            }
            for (NodeE m : n.links) {
                // a level change through a portal costs a fixed 10 m
                double c = cost.get(n) + (n.level == m.level ? distance(n, m) : 10.0);
                if (!cost.containsKey(m) || c < cost.get(m)) {
                    cost.put(m, c);
                    previous.put(m, n);
                    queue.remove(m);
                    queue.add(m);
                }
            }
        }
        if (!cost.containsKey(to)) {
            return null;
        }
        PathE p = new PathE();
        p.source = source;
        p.destination = destination;
        for (NodeE n = to; n != null; n = previous.get(n)) {
            p.nodes.add(0, n);
        }
        p.distance = distance(source, from) + cost.get(to) + distance(to, destination);
        return p;
    }

    // ---- positioning --------------------------------------------------------------------------

    /** A GPS fix inside the site outline: the ground level of the building it falls in. */
    public LocE locate(double lat, double lon, float accuracy, long timeMs) {
        BuildingE inside = null;
        for (BuildingE b : site().buildings) {
            if (contains(b.outer, lat, lon)) {
                inside = b;
            }
        }
        LocE loc = location(lat, lon, site(), inside, inside == null ? null : level(inside, 0));
        loc.accuracy = accuracy;
        loc.timestamp = timeMs;
        return loc;
    }

    private static boolean contains(double[][] ring, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            if ((ring[i][1] > lon) != (ring[j][1] > lon)
                    && lat < (ring[j][0] - ring[i][0]) * (lon - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0]) {
                in = !in;
            }
        }
        return in;
    }
}
