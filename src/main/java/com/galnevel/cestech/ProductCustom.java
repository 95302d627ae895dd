package com.galnevel.cestech;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pritelor.actions.ActionsModule;
import com.pritelor.contactme.ContactMeModule;
import com.pritelor.core.model.Product;
import com.pritelor.feature.magicbadge.MagicBadgeModule;
import com.pritelor.gimbal.GimbalModule;
import com.pritelor.interests.InterestsModule;
import com.pritelor.library.feature.discover.DiscoverModule;
import com.pritelor.library.feature.recommendations.RecommendationsModule;
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent;
import com.pritelor.library.feature.schedule.ScheduleModule;
import com.pritelor.library.feature.surveys.SurveysModule;
import com.pritelor.library.feature.today.TodayModule;
import com.pritelor.mediastream.MediaStreamModule;
import com.pritelor.pointr.PointrModule;
import com.pritelor.pointr.config.PointrConfigParams;
import com.pritelor.okta.OAuthSettings;
import com.pritelor.okta.OktaAttendeeApi;
import com.pritelor.proxy.auth.ProxyAttendeeApi;
import com.pritelor.proxy.auth.ProxyAuthSourceHelper;
import com.pritelor.proxy.favs.ProxyFavoriteSyncApi;
import com.pritelor.proxy.recommendations.ProxyRecommendationsLazyInitializer;
import com.pritelor.registration.RegistrationModule;
import com.pritelor.reminders.RemindersModule;
import com.pritelor.screen.search.results.SearchScreenComponent;
import com.pritelor.share.ShareModule;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;

import kotlin.Unit;

/**
 * This app's product, loaded by name by Product.initialize: the core modules plus the feature
 * modules this app ships. Register each feature module on its own line.
 */
public class ProductCustom extends Product {

    protected ProductCustom(@NonNull final Context context) {
        super(context);
    }

    @Override
    protected void registerModules() {
        super.registerModules();
        registerModule(new GimbalModule(mContext, this));
        registerModule(new ActionsModule(mContext));
        registerModule(new RegistrationModule(mContext, this));
        registerModule(new RemindersModule(mContext, this));
        registerModule(new InterestsModule(mContext, this));
        registerModule(new MagicBadgeModule(mContext, this));
        registerModule(new ScheduleModule(mContext, this));
        registerModule(new SurveysModule(mContext, this));
        registerModule(new DiscoverModule(mContext, this));
        registerModule(new TodayModule(mContext, this));
        registerModule(new RecommendationsModule(this));
        registerModule(new MediaStreamModule(mContext, this));
        registerModule(new ContactMeModule(mContext, this));
        registerModule(new ShareModule(mContext));
        registerModule(new CustomWebViewModule(this));
        registerModule(new PointrModule(mContext, this, () -> PointrConfigParams.Companion.configure(b -> { b.setClientId(BuildConfig.POINTR_CLIENT_ID); b.setLicenseKey(BuildConfig.POINTR_LICENSE_KEY); b.setBaseUrl(BuildConfig.POINTR_BASE_URL); return Unit.INSTANCE; })));
    }

    /** The customer proxy is a source of recommendations ("proxy"). */
    @Override
    protected void registerAppComponentInitializer() {
        super.registerAppComponentInitializer();
        setAppComponentInitializer(RecommendationsAppComponent.class, new ProxyRecommendationsLazyInitializer());
    }

    /** The search results list the schedule's sessions. */
    @Override
    protected void registerScreenComponentInitializer() {
        super.registerScreenComponentInitializer();
        setScreenComponentInitializer(SearchScreenComponent.class, new ScheduleModule.ScheduleSearchLazyInitializer());
    }

    /** Attendees sign in through the customer proxy when the auth_source setting names it. */
    @Override
    public AttendeeApi getAttendeeApi() {
        if (new ProxyAuthSourceHelper().isProxy()) {
            // Okta: the proxy signs in with the OAuth provider's token when the event names a provider
            if (new OAuthSettings().baseUrl() != null) return new OktaAttendeeApi(new OAuthSettings(), mContext);
            return new ProxyAttendeeApi();
        }
        return super.getAttendeeApi();
    }

    /** Favorites sync through the customer proxy too when attendees sign in there. */
    @Override
    public FavoriteSyncApi getFavoriteSyncApi() {
        if (new ProxyAuthSourceHelper().isProxy()) return new ProxyFavoriteSyncApi();
        return super.getFavoriteSyncApi();
    }
}
