/*
 * Robolectric shadows answer the SDK's native methods from one shared VenueCore. Venue objects,
 * locations and paths are registered with core().ref, which hands back a CppSharedPtr handle, and
 * each shadow reads them back with core().of. Getters with no backing object fall back to -1,
 * Integer.MIN_VALUE, "" or null. Listener registrations go through core().addListener keyed by the
 * manager's handle, so the data manager's load can call them back in turn. The positioning shadow
 * passes fixes to the running instance's position manager by reflection.
 */
package com.brabevel.standin;

import android.util.Log;

import com.brabevel.core.db.InternalKeyValueStore;
import com.brabevel.core.geojson.Feature;
import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.management.DataManager;
import com.brabevel.core.management.PoiManager;
import com.brabevel.core.management.PoiManagerImpl;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.internal.PositionManagerImpl;
import com.brabevel.core.management.models.Building;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.PointrParams;
import com.brabevel.core.management.models.Site;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.pathfinding.PathManager;
import com.brabevel.core.pathfinding.PathManagerImpl;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.pathfinding.model.PathNode;
import com.brabevel.core.poi.models.Poi;
import com.brabevel.core.poi.models.PoiCategory;
import com.brabevel.core.poi.models.PoiContainer;
import com.brabevel.core.positioning.internal.LocationDataSupplierImpl;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.positioning.model.LocationAware;
import com.brabevel.core.site.SiteManager;
import com.brabevel.core.site.SiteManagerImpl;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.standin.VenueCore.BuildingE;
import com.brabevel.standin.VenueCore.CategoryE;
import com.brabevel.standin.VenueCore.ContainerE;
import com.brabevel.standin.VenueCore.LevelE;
import com.brabevel.standin.VenueCore.LocE;
import com.brabevel.standin.VenueCore.NodeE;
import com.brabevel.standin.VenueCore.PathE;
import com.brabevel.standin.VenueCore.PoiE;
import com.brabevel.standin.VenueCore.SiteE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's native core (libmultiplatform.so, not available): Robolectric shadows of
 * the SDK classes that hold native methods, answering them from {@link VenueCore}. Use with
 * {@code @Config(instrumentedPackages = "com.brabevel", shadows = {...})}, see {@link #ALL}.
 * Native methods without a shadow here do nothing and return their type's default.
 */
public final class CoreShadows {

    public static final Class<?>[] ALL = {
        ShadowPointr.class, ShadowPlog.class, ShadowKeyValueStore.class, ShadowConfigurationManager.class,
        ShadowConfigurationWrapper.class, ShadowConfigurationSection.class, ShadowSiteManager.class,
        ShadowSite.class, ShadowBuilding.class, ShadowLevel.class, ShadowDataManager.class,
        ShadowPoiManager.class, ShadowPoiContainer.class, ShadowFeature.class, ShadowPoi.class,
        ShadowLocationAware.class, ShadowLocation.class, ShadowLocationCompanion.class,
        ShadowCalculatedLocation.class, ShadowCalculatedLocationCompanion.class, ShadowGeoPoint.class,
        ShadowGeoPointCompanion.class, ShadowPathManager.class, ShadowPath.class, ShadowPathNode.class,
        ShadowLocationDataSupplier.class
    };

    private static VenueCore core() {
        return VenueCore.get();
    }

    private static List<String> empty() {
        return new ArrayList<>();
    }

    // ---- Pointr -------------------------------------------------------------------------------

    @Implements(value = Pointr.class, isInAndroidSdk = false)
    public static class ShadowPointr {
        @RealObject private Pointr real;
        private final Map<String, CppSharedPtr> parts = new HashMap<>();

        private CppSharedPtr part(String name) {
            CppSharedPtr p = parts.get(name);
            if (p == null) {
                p = core().ref(new Object());
                parts.put(name, p);
            }
            return p;
        }

        /** The core reports its state back through Pointr.setState, as the real one does. */
        private void setState(Pointr.State state) {
            try {
                Method m = Pointr.class.getDeclaredMethod("setState", int.class);
                m.setAccessible(true);
                m.invoke(real, state.getVal());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation protected CppSharedPtr createCppPointrObject0(String version) { return core().ref(new Object()); }
        @Implementation protected CppSharedPtr getAppStateCppManager0(CppSharedPtr p) { return part("appState"); }
        @Implementation protected CppSharedPtr getCppAnalyticsManager0(CppSharedPtr p) { return part("analytics"); }
        @Implementation protected CppSharedPtr getCppConfigurationManager0(CppSharedPtr p) { return part("configuration"); }
        @Implementation protected CppSharedPtr getCppDataManager0(CppSharedPtr p) { return part("data"); }
        @Implementation protected CppSharedPtr getCppGeofenceManager0(CppSharedPtr p) { return part("geofence"); }
        @Implementation protected CppSharedPtr getCppGraphManager0(CppSharedPtr p) { return part("graph"); }
        @Implementation protected CppSharedPtr getCppInternalDataStorage0(CppSharedPtr p) { return part("storage"); }
        @Implementation protected CppSharedPtr getCppLocationDataSupplier0(CppSharedPtr p) { return part("locationData"); }
        @Implementation protected CppSharedPtr getCppLocationSharingManager0(CppSharedPtr p) { return part("locationSharing"); }
        @Implementation protected CppSharedPtr getCppNetworkCoordinator0(CppSharedPtr p) { return part("network"); }
        @Implementation protected CppSharedPtr getCppObstacleManager0(CppSharedPtr p) { return part("obstacle"); }
        @Implementation protected CppSharedPtr getCppPathManager0(CppSharedPtr p) { return part("path"); }
        @Implementation protected CppSharedPtr getCppPoiManager0(CppSharedPtr p) { return part("poi"); }
        @Implementation protected CppSharedPtr getCppPositionManager0(CppSharedPtr p) { return part("position"); }
        @Implementation protected CppSharedPtr getCppSensorDataSupplier0(CppSharedPtr p) { return part("sensorData"); }
        @Implementation protected CppSharedPtr getCppSiteManager0(CppSharedPtr p) { return part("site"); }
        @Implementation protected CppSharedPtr getCppUserManager0(CppSharedPtr p) { return part("user"); }
        @Implementation protected CppSharedPtr getFeatureAvailabilityCoordinator0(CppSharedPtr p) { return part("featureAvailability"); }
        @Implementation protected CppSharedPtr getFeatureTypeCoordinator0(CppSharedPtr p) { return part("featureType"); }

        @Implementation protected void setParams0(CppSharedPtr p, PointrParams params) { core().params = params; }

        /**
         * Validation: the stand-in knows no licence key, so whatever key the params carry is
         * refused and the core reports FAILED_VALIDATION.
         */
        @Implementation protected void startCppPointr0(CppSharedPtr p) {
            setState(Pointr.State.CONFIGURING);
            setState(Pointr.State.VALIDATING);
            setState(Pointr.State.FAILED_VALIDATION);
        }

        @Implementation protected void stopCppPointr0(CppSharedPtr p) { setState(Pointr.State.OFF); }

        @Implementation protected boolean waitUntil0(CppSharedPtr p, int[] ids, int[] types, double timeout) {
            for (int id : ids) {
                if (!core().isLoaded(id)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Implements(value = Plog.class, isInAndroidSdk = false)
    public static class ShadowPlog {
        @Implementation protected void LOG(String function, int line, String message, int level) {
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), "Pointr", function + ":" + line + " " + message);
        }
    }

    @Implements(value = InternalKeyValueStore.class, isInAndroidSdk = false)
    public static class ShadowKeyValueStore {
        private final Map<String, Object> values = new HashMap<>();
        @Implementation protected void deleteValue0(CppSharedPtr r, String key) { values.remove(key); }
        @Implementation protected String getValue0(CppSharedPtr r, String key) { return (String) values.get(key); }
        @Implementation protected void putValue0(CppSharedPtr r, String key, String value) { values.put(key, value); }
        @Implementation protected String getCommonStringValue0(CppSharedPtr r, String key) { return (String) values.get("common." + key); }
        @Implementation protected void putCommonStringValue0(CppSharedPtr r, String key, String value) { values.put("common." + key, value); }
        @Implementation protected double getCommonDoubleValue0(CppSharedPtr r, String key, double defaultValue) {
            Object v = values.get("common#" + key);
            return v == null ? defaultValue : (Double) v;
        }
        @Implementation protected void putCommonDoubleValue0(CppSharedPtr r, String key, double value) { values.put("common#" + key, value); }
    }

    // ---- configuration ------------------------------------------------------------------------

    @Implements(className = "com.brabevel.core.management.ConfigurationManagerImpl", isInAndroidSdk = false)
    public static class ShadowConfigurationManager {
        private CppSharedPtr global;
        @Implementation protected CppSharedPtr getGlobalConfiguration0(CppSharedPtr r) {
            if (global == null) {
                global = core().ref(new Object());
            }
            return global;
        }
        @Implementation protected CppSharedPtr getConfiguration0(CppSharedPtr r, int siteId) { return getGlobalConfiguration0(r); }
    }

    @Implements(className = "com.brabevel.core.configuration.ConfigurationWrapper", isInAndroidSdk = false)
    public static class ShadowConfigurationWrapper {
        private static final Map<String, CppSharedPtr> sections = new HashMap<>();

        private static CppSharedPtr section(CppSharedPtr configuration, String name) {
            String key = (configuration == null ? 0 : configuration.get()) + "/" + name;
            synchronized (sections) {
                CppSharedPtr p = sections.get(key);
                if (p == null) {
                    p = core().ref(new Object());
                    sections.put(key, p);
                }
                return p;
            }
        }

        @Implementation protected CppSharedPtr createDefaultConfiguration0() { return core().ref(new Object()); }
        @Implementation protected CppSharedPtr getAnalyticsConfiguration0(CppSharedPtr c) { return section(c, "analytics"); }
        @Implementation protected CppSharedPtr getAppStateManagerConfiguration0(CppSharedPtr c) { return section(c, "appState"); }
        @Implementation protected CppSharedPtr getBannerConfiguration0(CppSharedPtr c) { return section(c, "banner"); }
        @Implementation protected CppSharedPtr getDataManagerConfiguration0(CppSharedPtr c) { return section(c, "data"); }
        @Implementation protected CppSharedPtr getGeofenceManagerConfiguration0(CppSharedPtr c) { return section(c, "geofence"); }
        @Implementation protected CppSharedPtr getLocationSharingConfiguration0(CppSharedPtr c) { return section(c, "locationSharing"); }
        @Implementation protected CppSharedPtr getPathManagerConfiguration0(CppSharedPtr c) { return section(c, "path"); }
        @Implementation protected CppSharedPtr getPoiManagerConfiguration0(CppSharedPtr c) { return section(c, "poi"); }
        @Implementation protected CppSharedPtr getPositionManagerConfiguration0(CppSharedPtr c) { return section(c, "position"); }
        @Implementation protected CppSharedPtr getSdkConfiguration0(CppSharedPtr c) { return section(c, "sdk"); }
        @Implementation protected CppSharedPtr getThemeConfiguration0(CppSharedPtr c) { return section(c, "theme"); }
        @Implementation protected CppSharedPtr getUserInterfaceConfiguration0(CppSharedPtr c) { return section(c, "userInterface"); }
    }

    /** Sections keep what is set in them; an unset key reads as false, 0, "" or an empty list. */
    @Implements(className = "com.brabevel.core.configuration.ConfigurationSection", isInAndroidSdk = false)
    public static class ShadowConfigurationSection {
        private static Object value(CppSharedPtr s, String key) {
            return s == null ? null : core().section(s).get(key);
        }
        private static void put(CppSharedPtr s, String key, Object value) {
            if (s != null) {
                core().section(s).put(key, value);
            }
        }
        @Implementation protected boolean getBoolean0(CppSharedPtr s, String key) { return Boolean.TRUE.equals(value(s, key)); }
        @Implementation protected double getFloat0(CppSharedPtr s, String key) {
            Object v = value(s, key);
            return v == null ? 0.0 : ((Number) v).doubleValue();
        }
        @Implementation protected int getInteger0(CppSharedPtr s, String key) {
            Object v = value(s, key);
            return v == null ? 0 : ((Number) v).intValue();
        }
        @Implementation protected String getString0(CppSharedPtr s, String key) {
            Object v = value(s, key);
            return v == null ? "" : (String) v;
        }
        @SuppressWarnings("unchecked")
        @Implementation protected List<String> getStringList0(CppSharedPtr s, String key) {
            Object v = value(s, key);
            return v == null ? empty() : new ArrayList<>((List<String>) v);
        }
        @Implementation protected void setBoolean0(CppSharedPtr s, String key, boolean value) { put(s, key, value); }
        @Implementation protected void setFloat0(CppSharedPtr s, String key, float value) { put(s, key, value); }
        @Implementation protected void setInteger0(CppSharedPtr s, String key, int value) { put(s, key, value); }
        @Implementation protected void setString0(CppSharedPtr s, String key, String value) { put(s, key, value); }
        @Implementation protected void setStringList0(CppSharedPtr s, String key, List<String> value) { put(s, key, new ArrayList<>(value)); }
    }

    // ---- site, building, level ----------------------------------------------------------------

    @Implements(value = SiteManagerImpl.class, isInAndroidSdk = false)
    public static class ShadowSiteManager {
        @Implementation protected List<Site> getSites0(CppSharedPtr r) {
            List<Site> sites = new ArrayList<>();
            sites.add(new Site(core().ref(core().site())));
            return sites;
        }
        @Implementation protected CppSharedPtr getSite0(CppSharedPtr r, int siteId) {
            return core().site().id == siteId ? core().ref(core().site()) : null;
        }
        @Implementation protected CppSharedPtr getSiteByExternalIdentifier0(CppSharedPtr r, String eid) {
            return core().site().eid.equals(eid) ? core().ref(core().site()) : null;
        }
        @Implementation protected CppSharedPtr getBuilding0(CppSharedPtr r, int buildingId) { return core().ref(core().building(buildingId)); }
        @Implementation protected String getClientTitle0(CppSharedPtr r) { return core().site().title; }
        @Implementation protected CppSharedPtr a(CppSharedPtr r, SiteManager.Listener listener) { return core().addListener(r, listener); }
        @Implementation protected void removeListener0(CppSharedPtr r, CppSharedPtr l) { core().removeListener(r, l); }
    }

    @Implements(value = Site.class, isInAndroidSdk = false)
    public static class ShadowSite {
        private static SiteE s(CppSharedPtr p) { return core().of(p); }
        @Implementation protected int getInternalIdentifier0(CppSharedPtr p) { return s(p) == null ? -1 : s(p).id; }
        @Implementation protected String getExternalIdentifier0(CppSharedPtr p) { return s(p) == null ? null : s(p).eid; }
        @Implementation protected String getTitle0(CppSharedPtr p) { return s(p) == null ? null : s(p).title; }
        @Implementation protected List<Building> getBuildings0(CppSharedPtr p) {
            List<Building> list = new ArrayList<>();
            if (s(p) != null) {
                for (BuildingE b : s(p).buildings) {
                    list.add(new Building(core().ref(b)));
                }
            }
            return list;
        }
    }

    @Implements(value = Building.class, isInAndroidSdk = false)
    public static class ShadowBuilding {
        private static BuildingE b(CppSharedPtr p) { return core().of(p); }
        @Implementation protected int getInternalIdentifier0(CppSharedPtr p) { return b(p) == null ? -1 : b(p).id; }
        @Implementation protected String getExternalIdentifier0(CppSharedPtr p) { return b(p) == null ? null : b(p).eid; }
        @Implementation protected String getTitle0(CppSharedPtr p) { return b(p) == null ? null : b(p).title; }
        @Implementation protected CppSharedPtr getSite0(CppSharedPtr p) { return b(p) == null ? null : core().ref(b(p).site); }
        @Implementation protected List<Level> getLevels0(CppSharedPtr p) {
            List<Level> list = new ArrayList<>();
            if (b(p) != null) {
                for (LevelE l : b(p).levels) {
                    list.add(new Level(core().ref(l)));
                }
            }
            return list;
        }
    }

    @Implements(value = Level.class, isInAndroidSdk = false)
    public static class ShadowLevel {
        private static LevelE l(CppSharedPtr p) { return core().of(p); }
        @Implementation protected int getIndex0(CppSharedPtr p) { return l(p) == null ? Integer.MIN_VALUE : l(p).index; }
        @Implementation protected String getTitle0(CppSharedPtr p) { return l(p) == null ? "" : l(p).title; }
        @Implementation protected String getShortTitle0(CppSharedPtr p) { return l(p) == null ? "" : l(p).shortTitle; }
        @Implementation protected String getLevelType0(CppSharedPtr p) { return l(p) == null ? "" : l(p).type; }
        @Implementation protected CppSharedPtr getBuilding0(CppSharedPtr p) { return l(p) == null ? null : core().ref(l(p).building); }
    }

    // ---- data ---------------------------------------------------------------------------------

    /** Loading a site's data is instant here; the listeners hear start, ready and completion. */
    @Implements(className = "com.brabevel.core.management.DataManagerImpl", isInAndroidSdk = false)
    public static class ShadowDataManager {
        @Implementation protected boolean isContentForSiteReady0(CppSharedPtr r, int siteId) { return core().isLoaded(siteId); }
        @Implementation protected boolean isRunning0(CppSharedPtr r) { return false; }
        @Implementation protected void loadDataForSite0(CppSharedPtr r, int siteId, boolean force) {
            SiteE s = core().site();
            Site site = new Site(core().ref(s));
            List<Object> listeners = core().listenersOf(r);
            for (Object l : listeners) {
                ((DataManager.Listener) l).onDataManagerStartDataManagementForSite(site, false);
            }
            boolean known = s.id == siteId;
            if (known) {
                core().loadedSites.add(siteId);
                for (Object l : listeners) {
                    ((DataManager.Listener) l).onDataManagerReadyForSite(site);
                }
            }
            for (Object l : listeners) {
                ((DataManager.Listener) l).onDataManagerCompleteAllForSite(site, false, known, null);
            }
        }
        @Implementation protected CppSharedPtr a(CppSharedPtr r, DataManager.Listener listener) { return core().addListener(r, listener); }
        @Implementation protected void removeListener0(CppSharedPtr r, CppSharedPtr l) { core().removeListener(r, l); }
    }

    // ---- POIs ---------------------------------------------------------------------------------

    @Implements(value = PoiManagerImpl.class, isInAndroidSdk = false)
    public static class ShadowPoiManager {
        private static CppSharedPtr container(ContainerE c) { return core().ref(c); }

        @Implementation protected CppSharedPtr getPoiWithIdentifier0(CppSharedPtr r, CppSharedPtr site, String id) {
            for (PoiE p : core().pois(core().of(site), null, null, null).pois) {
                if (p.id.equals(id)) {
                    return core().ref(p);
                }
            }
            return null;
        }
        @Implementation protected CppSharedPtr getPoiWithExternalIdentifier0(CppSharedPtr r, CppSharedPtr site, String eid) {
            for (PoiE p : core().pois(core().of(site), null, null, null).pois) {
                if (p.eid.equals(eid)) {
                    return core().ref(p);
                }
            }
            return null;
        }
        @Implementation protected CppSharedPtr getPoisForSite0(CppSharedPtr r, CppSharedPtr site, List<String> types) {
            return container(core().pois(core().of(site), null, null, types));
        }
        @Implementation protected CppSharedPtr getPoisForBuilding0(CppSharedPtr r, CppSharedPtr building, List<String> types) {
            BuildingE b = core().of(building);
            return container(core().pois(b.site, b, null, types));
        }
        @Implementation protected CppSharedPtr getPoisForLevel0(CppSharedPtr r, CppSharedPtr level, List<String> types) {
            LevelE l = core().of(level);
            return container(core().pois(l.building.site, l.building, l, types));
        }
        @Implementation protected CppSharedPtr searchPoisInSite0(CppSharedPtr r, CppSharedPtr site, String text, List<String> types) {
            return container(core().search(core().pois(core().of(site), null, null, types), text));
        }
        @Implementation protected CppSharedPtr searchPoisInBuilding0(CppSharedPtr r, CppSharedPtr building, String text, List<String> types) {
            BuildingE b = core().of(building);
            return container(core().search(core().pois(b.site, b, null, types), text));
        }
        @Implementation protected boolean hasContentForSite0(CppSharedPtr r, int siteId) { return core().isLoaded(siteId); }
        @Implementation protected List<String> getAllPoiTypes0(CppSharedPtr r, CppSharedPtr site) {
            List<String> types = new ArrayList<>();
            for (PoiE p : core().pois(core().of(site), null, null, null).pois) {
                if (!types.contains(p.typeCode)) {
                    types.add(p.typeCode);
                }
            }
            return types;
        }
        @Implementation protected List<PoiCategory> getCategories0(CppSharedPtr r) {
            List<PoiCategory> list = new ArrayList<>();
            for (CategoryE c : core().categories) {
                list.add(new PoiCategory(core().ref(c)));
            }
            return list;
        }
        @Implementation protected CppSharedPtr a(CppSharedPtr r, PoiManager.Listener listener) { return core().addListener(r, listener); }
        @Implementation protected void removeListener0(CppSharedPtr r, CppSharedPtr l) { core().removeListener(r, l); }
    }

    @Implements(value = PoiContainer.class, isInAndroidSdk = false)
    public static class ShadowPoiContainer {
        @Implementation protected List<CppSharedPtr> getPoiList0(CppSharedPtr c) {
            List<CppSharedPtr> list = new ArrayList<>();
            ContainerE container = core().of(c);
            for (PoiE p : container.pois) {
                list.add(core().ref(p));
            }
            return list;
        }
        @Implementation protected List<CppSharedPtr> getPoiGroupList0(CppSharedPtr c) { return new ArrayList<>(); }
    }

    @Implements(value = Feature.class, isInAndroidSdk = false)
    public static class ShadowFeature extends ShadowLocationAware {
        private static PoiE p(CppSharedPtr ptr) {
            Object o = core().of(ptr);
            return o instanceof PoiE ? (PoiE) o : null;
        }
        @Implementation protected String getFid0(CppSharedPtr ptr) { return p(ptr) == null ? String.valueOf(ptr.get()) : p(ptr).id; }
        @Implementation protected String getEid0(CppSharedPtr ptr) { return p(ptr) == null ? "" : p(ptr).eid; }
        @Implementation protected String getTitle0(CppSharedPtr ptr) { return p(ptr) == null ? "" : p(ptr).title; }
        @Implementation protected String getTypeCode0(CppSharedPtr ptr) { return p(ptr) == null ? "custom" : p(ptr).typeCode; }
        @Implementation protected HashMap<String, Object> getProperties0(CppSharedPtr ptr) { return new HashMap<>(); }
        @Implementation protected Map<String, Object> getExtraData0(CppSharedPtr ptr) { return new HashMap<>(); }
        @Implementation protected boolean isEqual0(CppSharedPtr a, CppSharedPtr b) { return core().of(a) == core().of(b); }
        @Implementation protected String toString0(CppSharedPtr ptr) { return p(ptr) == null ? "Feature" : "Poi " + p(ptr).id + " " + p(ptr).title; }
    }

    @Implements(value = Poi.class, isInAndroidSdk = false)
    public static class ShadowPoi extends ShadowFeature {
        private static PoiE p(CppSharedPtr ptr) { return core().of(ptr); }
        @Implementation protected String getTitle1(CppSharedPtr ptr, boolean translate) { return p(ptr).title; }
        @Implementation protected String getDescription0(CppSharedPtr ptr) { return ""; }
        @Implementation protected List<String> getKeywords0(CppSharedPtr ptr) { return new ArrayList<>(p(ptr).keywords); }
        @Implementation protected String getSearchType0(CppSharedPtr ptr) { return p(ptr).typeCode; }
        @Implementation protected String toString0(CppSharedPtr ptr) { return "Poi " + p(ptr).id + " " + p(ptr).title; }
        @Implementation protected List<String> getImages0(CppSharedPtr ptr) { return empty(); }
        @Implementation protected List<String> getTags0(CppSharedPtr ptr) { return empty(); }
    }

    // ---- locations ----------------------------------------------------------------------------

    @Implements(value = LocationAware.class, isInAndroidSdk = false)
    public static class ShadowLocationAware {
        /** Every object the core hands out is a place itself, so its location shares its handle. */
        @Implementation protected Location getLocation0(CppSharedPtr ptr) { return new Location(ptr); }
    }

    @Implements(value = Location.class, isInAndroidSdk = false)
    public static class ShadowLocation extends ShadowLocationAware {
        private static LocE l(CppSharedPtr p) { return core().of(p); }
        @Implementation protected double getLat0(CppSharedPtr p) { return l(p).lat; }
        @Implementation protected double getLon0(CppSharedPtr p) { return l(p).lon; }
        @Implementation protected GeoPoint getGeoPoint0(CppSharedPtr p) { return new GeoPoint(l(p).lat, l(p).lon); }
        @Implementation protected CppSharedPtr getSite0(CppSharedPtr p) { return core().ref(l(p).site); }
        @Implementation protected int getSiteIdentifier0(CppSharedPtr p) { return l(p).site == null ? -1 : l(p).site.id; }
        @Implementation protected CppSharedPtr getBuilding0(CppSharedPtr p) { return core().ref(l(p).building); }
        @Implementation protected int getBuildingIdentifier0(CppSharedPtr p) { return l(p).building == null ? -1 : l(p).building.id; }
        @Implementation protected CppSharedPtr getLevel0(CppSharedPtr p) { return core().ref(l(p).level); }
        @Implementation protected int getLevelIndex0(CppSharedPtr p) { return l(p).level == null ? Integer.MIN_VALUE : l(p).level.index; }
        @Implementation protected boolean isGeoValid0(CppSharedPtr p) { return !Double.isNaN(l(p).lat) && !Double.isNaN(l(p).lon); }
        @Implementation protected boolean isValid0(CppSharedPtr p) { return l(p).isValid(); }
    }

    @Implements(value = Location.Companion.class, isInAndroidSdk = false)
    public static class ShadowLocationCompanion {
        @Implementation protected CppSharedPtr createLocationFromLatLon0(double lat, double lon) {
            return core().ref(core().location(lat, lon, null, null, null));
        }
        @Implementation protected CppSharedPtr createLocation0(double lat, double lon, CppSharedPtr site, CppSharedPtr building, CppSharedPtr level) {
            return core().ref(core().location(lat, lon, core().of(site), core().of(building), core().of(level)));
        }
    }

    @Implements(value = CalculatedLocation.class, isInAndroidSdk = false)
    public static class ShadowCalculatedLocation extends ShadowLocation {
        private static LocE l(CppSharedPtr p) { return core().of(p); }
        @Implementation protected int getType0(CppSharedPtr p) { return l(p).type; }
        @Implementation protected int getState0(CppSharedPtr p) { return l(p).state; }
        @Implementation protected double getAccuracy0(CppSharedPtr p) { return l(p).accuracy; }
        @Implementation protected double getHeading0(CppSharedPtr p) { return l(p).heading; }
        @Implementation protected double getHeadingAccuracy0(CppSharedPtr p) { return l(p).headingAccuracy; }
        @Implementation protected int getHeadingAccuracyClass0(CppSharedPtr p) { return l(p).headingAccuracyClass; }
        @Implementation protected long getTimestamp0(CppSharedPtr p) { return l(p).timestamp; }
    }

    @Implements(value = CalculatedLocation.Companion.class, isInAndroidSdk = false)
    public static class ShadowCalculatedLocationCompanion {
        @Implementation protected CppSharedPtr createCalculatedLocation0(double lat, double lon, CppSharedPtr site, CppSharedPtr building,
                CppSharedPtr level, int locationType, int locationState, double accuracy, double heading,
                double orientationAccuracy, int headingAccuracyClass, long timestamp) {
            LocE l = core().location(lat, lon, core().of(site), core().of(building), core().of(level));
            l.type = locationType;
            l.state = locationState;
            l.accuracy = accuracy;
            l.heading = heading;
            l.headingAccuracy = orientationAccuracy;
            l.headingAccuracyClass = headingAccuracyClass;
            l.timestamp = timestamp;
            return core().ref(l);
        }
    }

    @Implements(value = GeoPoint.class, isInAndroidSdk = false)
    public static class ShadowGeoPoint {
        private static LocE l(CppSharedPtr p) { return core().of(p); }
        @Implementation protected double getLat0(CppSharedPtr p) { return l(p).lat; }
        @Implementation protected double getLon0(CppSharedPtr p) { return l(p).lon; }
        @Implementation protected double distanceTo0(CppSharedPtr a, CppSharedPtr b) { return VenueCore.distance(l(a), l(b)); }
    }

    @Implements(value = GeoPoint.Companion.class, isInAndroidSdk = false)
    public static class ShadowGeoPointCompanion {
        @Implementation protected CppSharedPtr createGeoPoint0(double lat, double lon) {
            return core().ref(core().location(lat, lon, null, null, null));
        }
    }

    // ---- paths --------------------------------------------------------------------------------

    @Implements(value = PathManagerImpl.class, isInAndroidSdk = false)
    public static class ShadowPathManager {
        private static LocE l(LocationAware a) { return core().of(a.cppSharedPtr); }

        @Implementation protected Path calculatePath0(CppSharedPtr r, LocationAware source, List<LocationAware> destinations) {
            List<LocE> targets = new ArrayList<>();
            for (LocationAware d : destinations) {
                targets.add(l(d));
            }
            PathE path = core().path(l(source), targets);
            return path == null ? null : new Path(core().ref(path));
        }
        @Implementation protected double getApproximateDistance0(CppSharedPtr r, LocationAware a, LocationAware b) {
            return VenueCore.distance(l(a), l(b));
        }
        @Implementation protected int getCurrentMode0(CppSharedPtr r) { return core().pathMode; }
        @Implementation protected void setCurrentMode0(CppSharedPtr r, int mode) { core().pathMode = mode; }
        @Implementation protected boolean isReadyForSite0(CppSharedPtr r, int siteId) { return core().isLoaded(siteId); }
        @Implementation protected CppSharedPtr a(CppSharedPtr r, PathManager.Listener listener) { return core().addListener(r, listener); }
        @Implementation protected void removeListener0(CppSharedPtr r, CppSharedPtr l) { core().removeListener(r, l); }
    }

    @Implements(value = Path.class, isInAndroidSdk = false)
    public static class ShadowPath {
        private static PathE p(CppSharedPtr ptr) { return core().of(ptr); }
        private static List<PathNode> nodes(CppSharedPtr ptr) {
            List<PathNode> list = new ArrayList<>();
            for (NodeE n : p(ptr).nodes) {
                list.add(new PathNode(core().ref(n)));
            }
            return list;
        }
        @Implementation protected List<PathNode> getNodes0(CppSharedPtr ptr) { return nodes(ptr); }
        @Implementation protected List<PathNode> getDirectionNodes0(CppSharedPtr ptr) { return nodes(ptr); }
        @Implementation protected List<Object> getDirections0(CppSharedPtr ptr) { return new ArrayList<>(); }
        @Implementation protected LocationAware getSource0(CppSharedPtr ptr) { return new Location(core().ref(p(ptr).source)); }
        @Implementation protected LocationAware getDestination0(CppSharedPtr ptr) { return new Location(core().ref(p(ptr).destination)); }
        @Implementation protected double getWalkingDistance0(CppSharedPtr ptr) { return p(ptr).distance; }
        /** At a walking speed of 1.4 m/s. */
        @Implementation protected double getTravelTime0(CppSharedPtr ptr) { return p(ptr).distance / 1.4; }
        @Implementation protected double getTravelTimeInMinutes0(CppSharedPtr ptr) { return p(ptr).distance / 1.4 / 60.0; }
        @Implementation protected boolean isEqual0(CppSharedPtr a, CppSharedPtr b) { return p(a) == p(b); }
    }

    @Implements(value = PathNode.class, isInAndroidSdk = false)
    public static class ShadowPathNode extends ShadowLocationAware {
        private static NodeE n(CppSharedPtr ptr) { return core().of(ptr); }
        @Implementation protected String getPortalGroupId0(CppSharedPtr ptr) { return n(ptr).portal == null ? "" : n(ptr).portal; }
        @Implementation protected String getTypeCode0(CppSharedPtr ptr) { return n(ptr).portal == null ? "graph-node" : "portal"; }
        @Implementation protected boolean isPortal0(CppSharedPtr ptr) { return n(ptr).portal != null; }
    }

    // ---- positioning --------------------------------------------------------------------------

    /**
     * GPS fixes fed to the core become calculated locations placed in the venue, handed to the
     * position manager of the running SDK instance as the real core does.
     */
    @Implements(value = LocationDataSupplierImpl.class, isInAndroidSdk = false)
    public static class ShadowLocationDataSupplier {
        @Implementation protected CppSharedPtr createAndSetNativeLocationDataSupplier0(CppSharedPtr r, LocationDataSupplierImpl supplier) {
            return core().ref(supplier);
        }
        @Implementation protected void feedGpsData0(CppSharedPtr r, double latitude, double longitude, float accuracy, long timeMs) {
            LocE fix = core().locate(latitude, longitude, accuracy, timeMs);
            fix.type = (fix.level != null ? CalculatedLocation.LocationType.INDOOR : CalculatedLocation.LocationType.OUTDOOR).ordinal();
            fix.state = CalculatedLocation.LocationState.ACTIVE.ordinal();
            Pointr pointr = Pointr.getPointr();
            if (pointr == null) {
                return;
            }
            try {
                Field f = Pointr.class.getDeclaredField("positionManagerImpl");
                f.setAccessible(true);
                ((PositionManagerImpl) f.get(pointr)).handleCalculatedLocation(new CalculatedLocation(core().ref(fix)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
