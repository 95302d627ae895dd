/*
 * Acts as the app-wide registry and customization point. A single instance is built reflectively
 * from an app-specific subclass when one exists, and it gathers modules and keys their app and
 * screen components by class. The constructor registers crash reporters, then modules, then the
 * components those modules supply, so module order decides which component wins a duplicate key
 * and which module adapter is found first. postInit must then be called to initialize components,
 * run lazy initializers and wire navigation, and screen lookups run any pending initializer on
 * first access. The overridable factory methods let a subclass swap adapters, APIs and fragments,
 * while the defaults build base implementations.
 */
package com.pritelor.core.model;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.calendar.CalendarModule;
import com.pritelor.core.AppComponent;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.CoreModule;
import com.pritelor.core.LazyInitializer;
import com.pritelor.core.Module;
import com.pritelor.core.TermsOfUseAcceptedLazyInitializer;
import com.pritelor.core.barcode.BarcodeScannerFactory;
import com.pritelor.core.barcode.GenericBarcodeScannerFactory;
import com.pritelor.core.log.SentryCrashReporter;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.detail.DetailScreenComponent;
import com.pritelor.detail.DetailSectionProviderFactory;
import com.pritelor.library.feature.logging.CrashReportManager;
import com.pritelor.library.feature.logging.DefaultCrashReportManager;
import com.pritelor.mvi.view.GenericListAdapter;
import com.pritelor.mvi.view.MviListAdapter;
import com.pritelor.push.PushModule;
import com.pritelor.screen.ScreenComponent;
import com.pritelor.screen.barcode.BarcodeViewerDialogFragment;
import com.pritelor.screen.intro.IntroType;
import com.pritelor.screen.search.results.AzimovSearchResultsFragmentFactory;
import com.pritelor.screen.search.results.SearchResultsFragmentFactory;
import com.pritelor.screen.tos.TosComponent;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.adapter.UnifiedMviNotesListAdapter;
import com.selbero.azimov.controllers.LogoutController;
import com.selbero.azimov.factories.AccessRestrictionValidatorFactory;
import com.selbero.azimov.factories.DefaultFavoriteFactory;
import com.selbero.azimov.factories.FavoriteIconFactory;
import com.selbero.azimov.factories.GenericProfileTileFactory;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.factories.ProfileTileFactory;
import com.selbero.azimov.fragments.FeedbackList_F;
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.interfaces.IFavoriteIconFactory;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.services.GetDocumentsRequest;
import com.selbero.azimov.services.RegistrationApi;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.UrlAuthReplacer;
import com.selbero.azimov.voting.VotingConfiguration;
import com.selbero.azimov.voting.VotingFavoriteFactory;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function3;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Product {

    private static final String TAG = "eb.Product";
    // Set only by initialize; getInstance returns null until initialize has run.
    private static Product sInstance;
    // Ensures the ToS-gated lazy initializers are dispatched at most once across repeated
    // initTermsOfUseAccepted calls.
    private final AtomicBoolean initTermsOfUseAccepted = new AtomicBoolean(false);

    // Kept in registration order; every walk over modules (component registration, adapters,
    // detail providers) depends on this order.
    private final List<Module> mModules = new LinkedList<>();
    private final Map<Class<? extends AppComponent>, AppComponent> mAppComponents = new HashMap<>();
    private final Map<Class<? extends ScreenComponent>, ScreenComponent> mScreenComponents = new HashMap<>();
    private final Map<Class<? extends AppComponent>, LazyInitializer<? extends AppComponent>> mAppComponentInitializer = new HashMap<>();
    // Pending initializers are removed once dispatched, so each runs at most once. The screen map
    // is locked in getScreenComponent because that method is also reached from the computation
    // task started in initDetail.
    private final Map<Class<? extends ScreenComponent>, LazyInitializer<? extends ScreenComponent>> mScreenComponentInitializer = new HashMap<>();

    protected final Context mContext;
    private final CrashReportManager mCrashReportManager;

    public static void initialize(@NonNull final Context context) {
        // The subclass is found by convention in the app's own package, e.g. package a.b gives the
        // class name a.b.ProductCustom.
        String className = context.getPackageName() + ".ProductCustom";

        Class<?> productCustom = null;
        try {
            // A missing class only logs a warning; any other reflection failure is logged with its
            // stack trace.
            productCustom = Class.forName(className);
        } catch (ClassNotFoundException e) {
            SentryLogcatAdapter.w(TAG, "Class.forName: " + className);
        } catch (Exception e) {
            SentryLogcatAdapter.w(TAG, "Class.forName: " + className, e);
        }

        if (productCustom == null) {
            SentryLogcatAdapter.w(TAG, "No custom product defined: " + className);
        } else {
            try {
                // The subclass must declare a constructor taking exactly a Context, and
                // setAccessible lets that constructor be protected or private. Any failure,
                // including a class that is not a Product (ClassCastException), is logged and
                // leaves the fallback below to run.
                Constructor ctor = productCustom.getDeclaredConstructor(Context.class);
                ctor.setAccessible(true);
                sInstance = (Product) ctor.newInstance(context);
            } catch (Exception e) {
                SentryLogcatAdapter.e(TAG, "runConstructor", e);
            }
        }

        // The fallback means getInstance is non-null after this call even when the custom class is
        // absent or cannot be built.
        if (sInstance == null) {
            sInstance = new Product(context);
        }

        // These hooks run after construction, so overrides can use registered modules and
        // components, but postInit has not run yet and components are not initialized.
        sInstance.initNav();
        sInstance.customizeRouting();
    }

    public static Product getInstance() {
        return sInstance;
    }

    public final CrashReportManager getCrashManager() {
        return mCrashReportManager;
    }

    // Called from the constructor before any module is registered, so overrides must not read
    // subclass fields, which are not yet assigned at that point.
    protected CrashReportManager createCrashManager() {
        return new DefaultCrashReportManager(ThreadManager.crash());
    }

    protected void registerCrashReporters(@NonNull final CrashReportManager crashManager) {
        crashManager.register(new SentryCrashReporter(mContext));
    }

    // Each step here calls an overridable hook, and those overrides execute before the subclass
    // constructor body, so they see subclass fields at their default values. The order matters:
    // registerModule writes to the crash manager, and component registration reads the module
    // list, so the crash manager and the modules must exist first.
    protected Product(@NonNull final Context context) {
        super();

        // Keeps the application context so the long-lived singleton does not hold on to an
        // Activity that may have been passed in.
        mContext = context.getApplicationContext();
        mCrashReportManager = createCrashManager();

        registerCrashReporters(mCrashReportManager);
        registerModules();
        registerAppComponents();
        registerScreenComponents();
        registerAppComponentInitializer();
    }

    protected void initNav() {
    }

    protected void customizeRouting() {
    }

    /**
     * Initializes the specific modules this "product" uses
     */
    protected void registerModules() {
        // The order of these calls becomes the lookup priority for every later walk over the
        // modules.
        registerModule(new CoreModule(mContext, this));
        registerModule(new PushModule(mContext, this));
        registerModule(new CalendarModule(mContext, this));
    }

    protected final void registerModule(@NonNull final Module module) {
        mModules.add(module);
        // Tags crash reports with each module's version, e.g. an identifier of Push gives the
        // attribute key push_module_version.
        mCrashReportManager.setAttribute(module.getIdentifier().toLowerCase() + "_module_version", module.getVersion());
        Log.i(TAG, "Registered " + module.getIdentifier() + " (" + module.getVersion() + ")");
    }

    public Map<String, String> getModulesInformation() {
        // A LinkedHashMap returns entries in registration order. Modules sharing an identifier
        // collapse into one entry that keeps the first position and holds the later version.
        Map<String, String> modules = new LinkedHashMap<>();
        for (Module module : mModules) {
            modules.put(module.getIdentifier(), module.getVersion());
        }
        return modules;
    }

    protected void registerAppComponents() {
        // Each bundle carries a Kotlin class used as the map key, the component instance, and an
        // optional lazy initializer stored under the same key. A later bundle with the same key
        // replaces the earlier component and initializer. The cast throws ClassCastException if a
        // module lists something that is not an AppComponent.
        for (Module module : mModules) {
            ComponentBundle[] appComponents = module.getAppComponents();
            if (appComponents != null) {
                for (ComponentBundle component : appComponents) {
                    registerAppComponent(JvmClassMappingKt.getJavaClass(component.getKClass()), (AppComponent) component.getComponent());
                    LazyInitializer<? extends AppComponent> initializer = component.getLazyInitializer();
                    if (initializer != null) {
                        setAppComponentInitializer(JvmClassMappingKt.getJavaClass(component.getKClass()), initializer);
                    }
                }
            }
        }
    }

    // Mirrors registerAppComponents for screen components, but these initializers run on the first
    // getScreenComponent for their class rather than in postInit.
    protected void registerScreenComponents() {
        for (Module module : mModules) {
            ComponentBundle[] components = module.getScreenComponents();
            if (components != null) {
                for (ComponentBundle component : components) {
                    registerScreenComponent(JvmClassMappingKt.getJavaClass(component.getKClass()), (ScreenComponent) component.getComponent());
                    LazyInitializer<? extends ScreenComponent> initializer = component.getLazyInitializer();
                    if (initializer != null) {
                        setScreenComponentInitializer(JvmClassMappingKt.getJavaClass(component.getKClass()), initializer);
                    }
                }
            }
        }
    }

    // Hook at the end of the constructor where a subclass can add or replace app initializers with
    // setAppComponentInitializer; they are dispatched from postInit or, for ToS-gated ones, from
    // initTermsOfUseAccepted.
    protected void registerAppComponentInitializer() {
    }

    // Hook called by postInit after screen components are initialized; initializers set here run
    // on the next getScreenComponent for their class.
    protected void registerScreenComponentInitializer() {
    }

    protected final <T extends AppComponent> void setAppComponentInitializer(Class<T> clazz, LazyInitializer<T> initializer) {
        mAppComponentInitializer.put(clazz, initializer);
    }

    protected final <T extends ScreenComponent> void setScreenComponentInitializer(Class<T> clazz, LazyInitializer<T> initializer) {
        mScreenComponentInitializer.put(clazz, initializer);
    }

    // Runs no lazy initializer; app initializers are dispatched only from postInit and
    // initTermsOfUseAccepted. Throws IllegalArgumentException when the class was never registered.
    @SuppressWarnings("unchecked")
    public final <T extends AppComponent> T getAppComponent(Class<T> clazz) {
        return (T) getComponent(clazz, mAppComponents.get(clazz));
    }

    // Looks up and type-checks the component, then under the map lock runs its pending initializer
    // synchronously on the calling thread and removes it. The first caller pays for initialization
    // and later callers get the component directly. Because the lock is held during run, other
    // screen lookups wait until that initializer finishes.
    @SuppressWarnings("unchecked")
    public final <T extends ScreenComponent> T getScreenComponent(Class<T> clazz) {
        ScreenComponent component = getComponent(clazz, mScreenComponents.get(clazz));

        synchronized (mScreenComponentInitializer) {
            LazyInitializer<T> initializer = (LazyInitializer<T>) mScreenComponentInitializer.get(clazz);
            if (initializer != null) {
                initializer.setComponent((T) component);
                initializer.run();
                mScreenComponentInitializer.remove(clazz);
            }
            return (T) component;
        }
    }

    // Turns both a missing registration and a registered instance of the wrong type into an
    // IllegalArgumentException that names the requested class.
    private <K, T extends K> T getComponent(Class<T> clazz, K component) {
        if (component == null) throw new IllegalArgumentException("No component found for: " + clazz);
        try {
            return clazz.cast(component);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Component is not setup correctly for: " + clazz, e);
        }

    }

    protected final void registerAppComponent(Class<? extends AppComponent> clazz, AppComponent appComponent) {
        mAppComponents.put(clazz, appComponent);
    }

    protected final void registerScreenComponent(Class<? extends ScreenComponent> clazz, ScreenComponent componentM) {
        mScreenComponents.put(clazz, componentM);
    }

    /**
     * Triggers the INIT process for all components
     */
    public void postInit() {
        // App components are initialized before their lazy initializers are dispatched, and
        // initScreenComponents needs the NavigationComponent from the app map. ToS-gated
        // initializers are skipped in lazyInitAppComponents and left for initTermsOfUseAccepted at
        // the end.
        initNotifications();
        initAppComponents();
        lazyInitAppComponents();
        initScreenComponents();
        // Runs after initScreenComponents, so a screen initializer set here fires on a later
        // getScreenComponent, for example the DetailScreenComponent lookup in initDetail.
        registerScreenComponentInitializer();
        initDetail();

        initTermsOfUseAccepted();
    }

    public void initTermsOfUseAccepted() {
        // Because of short-circuit evaluation, the flag is set only when the ToS screen is not
        // needed. While ToS is pending it stays false, so a later call after acceptance can still
        // dispatch the gated initializers exactly once.
        if (!getScreenComponent(TosComponent.class).provideTosUseCase().shouldShowTermsOfService() && !initTermsOfUseAccepted.getAndSet(true)) {
            lazyInitTermsOfUseAcceptedAppComponents();
        }
    }

    private void initNotifications() {
        // Creates the default channel before any component is initialized, so code that posts
        // notifications during init has a channel to post to.
        Notifications.createChannel(
                mContext,
                Notifications.NOTIFICATION_CHANNEL_ID_DEFAULT,
                mContext.getString(R.string.notifications_default_channel_name),
                mContext.getString(R.string.notifications_default_channel_description),
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    private void initDetail() {
        // Registers detail providers from a computation task; the getScreenComponent call there
        // also runs any pending DetailScreenComponent initializer.
        ThreadManager.computation().run(() -> registerDetailProviders(getScreenComponent(DetailScreenComponent.class).getDetailProviderFactory()));
    }

    protected void registerDetailProviders(DetailSectionProviderFactory factory) {
        // Modules are walked in registration order and each key is set on the factory, so a later
        // module's provider for the same section key replaces an earlier one. Modules that return
        // null are skipped.
        for (Module module : mModules) {
            Map<String, Function3<Cursor, DetailsView, DataObject, DetailsSection>> providers =
                    module.getDetailSectionProviders();

            if (providers == null) continue;

            for (Map.Entry<String, Function3<Cursor, DetailsView, DataObject, DetailsSection>> entry : providers.entrySet()) {
                factory.set(entry.getKey(), entry.getValue());
            }
        }
    }

    private void initAppComponents() {
        // Iterates a HashMap, so components are initialized in hash order rather than registration
        // order, and no component may rely on another having run init first.
        for (AppComponent component : mAppComponents.values()) {
            Log.i(TAG, "Initializing app component " + component);
            component.init();
            Log.i(TAG, "Finished initializing app component " + component);
        }
    }

    private void lazyInitAppComponents() {
        // Classes are collected and removed after the loop, because removing from the HashMap
        // while iterating its entry set would throw ConcurrentModificationException.
        List<Class<? extends AppComponent>> classList = new LinkedList<>();
        for (Map.Entry<Class<? extends AppComponent>, LazyInitializer<? extends AppComponent>> entry : mAppComponentInitializer.entrySet()) {
            Class<? extends AppComponent> clazz = entry.getKey();
            LazyInitializer<AppComponent> initializer = (LazyInitializer<AppComponent>) entry.getValue();
            // ToS-gated initializers stay in the map for lazyInitTermsOfUseAcceptedAppComponents.
            if (initializer instanceof TermsOfUseAcceptedLazyInitializer) continue;

            // The component is attached before dispatch so the initializer can act on it;
            // getAppComponent throws if the class has no registered component.
            initializer.setComponent(getAppComponent(clazz));
            Log.i(TAG, "Running app lazy init " + initializer);
            ThreadManager.computation().run(initializer);
            classList.add(clazz);

            Log.i(TAG, "Finished running app lazy init " + initializer);
        }

        for (Class<? extends AppComponent> clazz : classList) {
            mAppComponentInitializer.remove(clazz);
        }
    }

    private void lazyInitTermsOfUseAcceptedAppComponents() {
        // Reverses the filter of lazyInitAppComponents: only ToS-gated initializers are attached,
        // dispatched and removed, so a second pass finds nothing left to run.
        List<Class<? extends AppComponent>> classList = new LinkedList<>();
        for (Map.Entry<Class<? extends AppComponent>, LazyInitializer<? extends AppComponent>> entry : mAppComponentInitializer.entrySet()) {
            Class<? extends AppComponent> clazz = entry.getKey();
            LazyInitializer<AppComponent> initializer = (LazyInitializer<AppComponent>) entry.getValue();
            if (!(initializer instanceof TermsOfUseAcceptedLazyInitializer)) continue;

            initializer.setComponent(getAppComponent(clazz));
            ThreadManager.computation().run(initializer);
            classList.add(clazz);
        }

        for (Class<? extends AppComponent> clazz : classList) {
            mAppComponentInitializer.remove(clazz);
        }
    }

    private void initScreenComponents() {
        // Throws IllegalArgumentException if no module registered a NavigationComponent, which
        // stops all screen setup.
        NavigationComponent navigationComponent = getAppComponent(NavigationComponent.class);
        for (ScreenComponent component : mScreenComponents.values()) {
            Log.i(TAG, "Initializing screen component " + component);
            component.init();

            // Maps the screen's path to its fragment's class name for navigation and registers its
            // menu item under the same path; getFragment is used here only to read the class name
            // of the instance it returns.
            Nav.reg(component.getPath(), component.getFragment().getClass().getName());
            navigationComponent.getMenuItemViewHolderFactory().registerMenuItem(component.getPath(), component.getMenuItem());
            Log.i(TAG, "Finished initializing screen component " + component);
        }
    }

    /**
     * This method can be overridden to customize a loading step.
     * By default the original step is simply run.
     *
     * @param stepRunnable Original loading step
     * @param loader       Loader object
     */
    public void customLoadingStep(Runnable stepRunnable, Loader loader) {
        // An override that never calls stepRunnable.run skips that loading step entirely.
        stepRunnable.run();
    }

    @CallSuper
    public EventAdapter getEventAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener listener) {
        return new EventAdapter(activity, cursor, listener);
    }

    @CallSuper
    @Deprecated
    protected @NonNull EventAdapter registerEventAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener listener, String type) {
        // Looks for the first module whose custom adapter map holds an adapter for the given type,
        // or builds a plain EventAdapter when none does. getEventAdapterCustom is called twice per
        // module, once for the null check and once for the lookup.
        for (Module module : mModules) {
            if (module.getEventAdapterCustom(activity, cursor, listener) == null) continue;

            EventAdapter adapter = module.getEventAdapterCustom(activity, cursor, listener).get(type);
            if (adapter != null) {
                return adapter;
            }
        }

        return new EventAdapter(activity, cursor, listener);
    }

    @CallSuper
    public EventAdapter getCustomEventAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener listener) {
        // Resolves the adapter registered under the schedule_cell type key.
        return registerEventAdapter(activity, cursor, listener, "schedule_cell");
    }

    @CallSuper
    public Collection<LifeCycleObserver> getCustomActivityControllers(Activity activity) {
        // By default the list holds only the logout controller, and CallSuper requires overrides
        // to call this method.
        return Collections.singletonList(new LogoutController(activity));
    }

    @CallSuper
    public AttendeeApi getAttendeeApi() {
        return new AttendeeApiWithUsernamePassword();
    }

    @CallSuper
    public @Nullable RegistrationSession.RegistrationStatus getRegistrationSessionStatus(Context context, @Nullable Event event) {
        return null;
    }

    public IFavoriteIconFactory getFavoriteIconFactory() {
        return new FavoriteIconFactory();
    }

    public AccessRestrictionValidator getAccessRestrictionValidator() {
        return AccessRestrictionValidatorFactory.getValidator();
    }

    public UrlAuthReplacer getUrlAuthReplacer() {
        return new UrlAuthReplacer();
    }

    public FavoriteSyncApi getFavoriteSyncApi() {
        return new FavoriteSyncApi();
    }

    public EventAdapter getFavoritesEventsAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener listener) {
        return new FavoritesEventsAdapter(activity, cursor, listener);
    }

    @CallSuper
    public String getAttendeeDbKey() {
        return "";
    }

    @CallSuper
    public String getLocalHMACApiKey() {
        return "";
    }

    @CallSuper
    public DialogFragment getBarcodeViewerFragment(Nav eventNav) {
        final BarcodeViewerDialogFragment fragment = new BarcodeViewerDialogFragment();
        final Bundle args = new Bundle();
        // The nav is stored in the fragment arguments, which Android restores when it recreates
        // the fragment.
        NavUtil.insertNavToBundle(eventNav, args);
        fragment.setArguments(args);
        return fragment;
    }

    @CallSuper
    public FeedbackList_F getFeedbackList() {
        return new FeedbackList_F();
    }

    @CallSuper
    public GetDocumentsRequest getDocumentManager() {
        return new GetDocumentsRequest();
    }

    @CallSuper
    public MeetingAdapter getMeetingsAdapter() {
        return null;
    }

    @CallSuper
    public FeedbackSyncApi getFeedbackSyncApi() {
        return FeedbackSyncApi.getInstance();
    }

    public IFavoriteFactory getFavoriteFactory() {
        // Reads the voting setting on every call, so the factory type follows the current
        // configuration.
        if (new VotingConfiguration().isVotingEnabled()) {
            return new VotingFavoriteFactory();
        } else {
            return new DefaultFavoriteFactory();
        }
    }

    public FavoriteListItem getMeetingListItem(Meeting m, FragmentActivity activity) {
        return new MeetingFavoriteListItem(m, activity);
    }

    public @Nullable RegistrationApi getRegistrationApi() {
        return null;
    }

    public IntroType getIntroTypes(String value) {
        return new IntroType(value);
    }

    @CallSuper
    public BarcodeScannerFactory getBarcodeScannerFactory() {
        return new GenericBarcodeScannerFactory();
    }

    public ProfileTileFactory getProfileTilesFactory() {
        return new GenericProfileTileFactory();
    }

    public SearchResultsFragmentFactory getSearchResultsFragmentFactory() {
        return new AzimovSearchResultsFragmentFactory();
    }

    public MviListAdapter<? extends GenericViewModel> getCustomListAdapter(FragmentActivity activity) {
        return registerCustomListAdapter(activity);
    }

    public GenericListAdapter<GenericViewModel> getGenericListAdapter(FragmentActivity activity) {
        return registerGenericListAdapter(activity);
    }

    public UnifiedMviNotesListAdapter getCustomUnifiedNotesAdapter(FragmentActivity activity) {
        return registerCustomUnifiedNotesAdapter(activity);
    }

    protected @Nullable MviListAdapter<? extends GenericViewModel> registerCustomListAdapter(FragmentActivity activity) {
        // The first module that returns a non-null adapter wins; null is returned when none does,
        // so getCustomListAdapter may return null.
        for (Module module : mModules) {
            MviListAdapter<? extends GenericViewModel> customListAdapter = module.getScheduleAdapterCore(activity);
            if (customListAdapter != null) {
                return customListAdapter;
            }
        }

        return null;
    }

    protected @Nullable GenericListAdapter<GenericViewModel> registerGenericListAdapter(FragmentActivity activity) {
        // Uses the same first-match rule through getScheduleListAdapterCore, so
        // getGenericListAdapter may also return null.
        for (Module module : mModules) {
            GenericListAdapter<GenericViewModel> customListAdapter = module.getScheduleListAdapterCore(activity);
            if (customListAdapter != null) {
                return customListAdapter;
            }
        }

        return null;
    }

    protected @NonNull UnifiedMviNotesListAdapter registerCustomUnifiedNotesAdapter(FragmentActivity activity) {
        // Unlike the two lookups above, this one never returns null: it falls back to a new
        // UnifiedMviNotesListAdapter.
        for (Module module : mModules) {
            UnifiedMviNotesListAdapter customAdapter = module.getCustomUnifiedNotesAdapter(activity);
            if (customAdapter != null) {
                return customAdapter;
            }
        }

        return new UnifiedMviNotesListAdapter();
    }
}
