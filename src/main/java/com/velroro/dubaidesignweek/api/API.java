/*
 * Declares the backend's HTTP endpoints as Retrofit methods. ApiClient turns the interface into
 * one shared implementation, and each method returns an unexecuted Call that the caller runs with
 * execute or enqueue. Paths are relative and resolve against ApiClient's base URL, and Gson parses
 * each reply into the named response type. Several names are overloaded, and the overload picked
 * fixes which fields go out and, in some cases, which path or response type is used. No method
 * takes a token, because AuthInterceptor adds one to every request.
 */
package com.velroro.dubaidesignweek.api;

import com.velroro.dubaidesignweek.pojo.downtown.DowntownAccessResponseDataObject;
import com.velroro.dubaidesignweek.pojo.getting_here.BrimeVioResponseDataObject;
import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.login.LogoutResponseDataObject;
import com.velroro.dubaidesignweek.pojo.login.LogoutAllResponseDataObject;
import com.velroro.dubaidesignweek.pojo.more.MoreResponseDataObject;
import com.velroro.dubaidesignweek.pojo.plan_visit.LorlaTraResponse;
import com.velroro.dubaidesignweek.pojo.plan_visit.SubmitSlotsResponse;
import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.AddToScheduleResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.AllUpcomingProgrammesResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.FilterCountResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.FilterResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.HighlightResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.TopPicksItemsResponseDataObject;
import com.velroro.dubaidesignweek.pojo.promo_scanner.PromoScannerModel;
import com.velroro.dubaidesignweek.pojo.promotion.PromotionDetailResponseDataObject;
import com.velroro.dubaidesignweek.pojo.register.RegisterResponseDataObject;
import com.velroro.dubaidesignweek.pojo.supporters.SupportersResponseDataObject;
import com.velroro.dubaidesignweek.pojo.supporters.SupportersPageResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.pojo.version_update.AppUpdateDataObject;
import com.velroro.dubaidesignweek.pojo.voice.VoiceDetailsResponseDataObject;
import com.velroro.dubaidesignweek.pojo.voice.VoiceResponseDataObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface API {

    @GET("app/update?")
    Call<AppUpdateDataObject> checkForNewVersionUpdate(
            @Query("current_version") String current_version,
            @Query("os") String os
    );

    //region exploreAllItemsApis
    @GET("v2/programme/explore_all_items/v2")
    Call<ExploreAllItemsResponseDataObject> getExploreAllItems();

    /**
     * This no-argument getSupporters calls the older supporters path. The paged overload at the
     * end calls v2/supporters and parses a different response type.
     */
    @GET("supporters")
    Call<SupportersResponseDataObject> getSupporters();

    @GET("programme/getting_here")
    Call<BrimeVioResponseDataObject> getBrimeVio();
    //endregion

    //region highlightApis
    @GET("programme/highlights?")
    Call<HighlightResponseDataObject> getHighlight(
            @Query("page_no") int page_no
    );
    //endregion

    //region topPicksItemsApis
    @GET("v2/programme/top_picks_items?")
    Call<TopPicksItemsResponseDataObject> getTopPicksItems(
            @Query("page_no") int page_no
    );
    //endregion

    //region allUpcomingProgrammesApis
    @GET("programme/all_upcoming_programmes?")
    Call<AllUpcomingProgrammesResponseDataObject> getAllUpcomingProgrammes(
            @Query("page_no") int page_no
    );
    //endregion

    //region allProgrammesApis
    @GET("programme/all_programmes?")
    Call<ProgrammeDetailResponseDataObject> getAllProgrammes(
            @Query("time_of_day") String time_of_day,
            @Query("format") String format,
            @Query("locations") String locations,
            @Query("is_favourite") String is_favourite,
            @Query("search_keywords") String search_keywords,
            @Query("selected_date") String selected_date,
            @Query("page_no") int page_no
    );
    //endregion

    //region newsApis
    @GET("v2/news?")
    Call<LatestResponseDataObject> getLatest(
            @Query("page_no") int page_no
    );

    /**
     * The detail reply is parsed into LatestResponseDataObject, the same type as the paged news
     * list. The id goes out as a query value.
     */
    @GET("v2/news/news_detail?")
    Call<LatestResponseDataObject> getLatestDetail(
            @Query("id") String id
    );
    //endregion

    //region pressApis
    @GET("press?")
    Call<PressResponseDataObject> getPress(
            @Query("page_no") int page_no
    );

    /**
     * As with news, a single press item is parsed into the list's PressResponseDataObject type.
     */
    @GET("press/press_detail?")
    Call<PressResponseDataObject> getPressDetail(
            @Query("id") String id
    );
    //endregion

    //region promotionApis
    @GET("v2/promotion?")
    Call<ProgrammeDetailResponseDataObject> getPromotions(
            @Query("page_no") int page_no
    );

    /**
     * Unlike news and press, promotion detail has its own response type, while the paged
     * getPromotions list above is parsed as ProgrammeDetailResponseDataObject.
     */
    @GET("v2/promotion/promotion_detail?")
    Call<PromotionDetailResponseDataObject> getPromotionDetail(
            @Query("id") String id
    );

    //endregion

    //region voiceApis
    @GET("voices?")
    Call<VoiceResponseDataObject> getVoices(
            @Query("page_no") int page_no
    );

    /**
     * The id goes in the path rather than the query. Retrofit URL-encodes it and throws
     * IllegalArgumentException when it is null, so callers must pass a non-null id.
     */
    @GET("voices/{id}")
    Call<VoiceDetailsResponseDataObject> getVoiceDetail(
            @Path("id") String id
    );
    //endregion

    //region userApis
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponseDataObject> loginUser(
            @Field("email") String email,
            @Field("password") String password,
            @Field("device_type") String device_type,
            @Field("device_token") String device_token
    );

    /**
     * Email sign-up: Retrofit form-encodes the six fields and skips any passed as null.
     * getSocialRegisterDetails below posts to the same register path and parses its reply
     * differently.
     */
    @FormUrlEncoded
    @POST("register")
    Call<RegisterResponseDataObject> getRegisterDetails(
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("password") String password,
            @Field("device_type") String device_type,
            @Field("device_token") String device_token
    );

    /**
     * Sends s_type and s_user_id with the profile fields and no password. The reply is parsed as
     * LoginResponseDataObject, matching loginUser rather than getRegisterDetails.
     */
    @FormUrlEncoded
    @POST("register")
    Call<LoginResponseDataObject> getSocialRegisterDetails(
            @Field("s_type") String s_type,
            @Field("s_user_id") String s_user_id,
            @Field("device_type") String device_type,
            @Field("device_token") String device_token,
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("avatar") String avatar
    );

    /**
     * Only the email is sent, and the reply is read with the login response type.
     */
    @FormUrlEncoded
    @POST("login/forgot_password")
    Call<LoginResponseDataObject> forgotPassword(
            @Field("email") String email
    );

    /**
     * This single-argument logout sends only device_token. The two-argument overload below adds
     * remove_all.
     */
    @FormUrlEncoded
    @POST("login/logout")
    Call<LogoutResponseDataObject> userLogout(
            @Field("device_token") String device_token
    );

    /**
     * This overload of userLogout uses the same path but adds remove_all and reads the reply as
     * LogoutAllResponseDataObject. The overload chosen fixes both the request and the response
     * type.
     */
    @FormUrlEncoded
    @POST("login/logout")
    Call<LogoutAllResponseDataObject> userLogout(
            @Field("device_token") String device_token,
            @Field("remove_all") String remove_all
    );

    @GET("v2/user/get_more_screen_details")
    Call<MoreResponseDataObject> getMoreScreenDetails();

    /**
     * Sends no user id; the only identifying data this package adds is the Authorization header
     * from AuthInterceptor.
     */
    @GET("v2/user")
    Call<UserProfileResponseDataObject> getUserProfile();

    /**
     * Full profile edit as a multipart form. Retrofit leaves out any part passed as null, so
     * callers can send only the fields that change. file has no name in its annotation, so it must
     * be a MultipartBody.Part built with its own form-data name, for example through
     * MultipartBody.Part.createFormData.
     */
    @Multipart
    @POST("v2/user/edit")
    Call<UserProfileResponseDataObject> updateUserProfile(
            @Part("first_name") RequestBody fName, @Part("last_name") RequestBody lName,
            @Part("email") RequestBody email, @Part("phone") RequestBody phone,
            @Part MultipartBody.Part file, @Part("user_interests") RequestBody interests
    );

    /**
     * This overload posts only country to the same edit path; the argument count decides which
     * updateUserProfile runs.
     */
    @Multipart
    @POST("v2/user/edit")
    Call<UserProfileResponseDataObject> updateUserProfile(
            @Part("country") RequestBody country
    );

    /**
     * Needs its own name because a one-RequestBody updateUserProfile already exists for country,
     * and Java cannot tell two overloads apart when their parameter types match.
     */
    @Multipart
    @POST("v2/user/edit")
    Call<UserProfileResponseDataObject> updateUserProfileEmail(
            @Part("email") RequestBody email
    );
    //endregion

    //region promoScannerApis
    @FormUrlEncoded
    @POST("vendor/validateQR")
    Call<PromoScannerModel> validateQRcode(
            @Field("qr_output") String qr_output
    );
    //endregion

    //region filterApis
    @GET("programme/all_filters")
    Call<FilterResponseDataObject> getAllFilters();

    /**
     * Takes the same six filter values as getAllProgrammes, minus page_no, so identical arguments
     * to both request the count and the list of one selection.
     */
    @GET("programme/get_filtered_result_count?")
    Call<FilterCountResponseDataObject> getFilterCount(
            @Query("time_of_day") String time_of_day,
            @Query("format") String format,
            @Query("locations") String locations,
            @Query("is_favourite") String is_favourite,
            @Query("search_keywords") String search_keywords,
            @Query("selected_date") String selected_date
    );
    //endregion

    //region programmeDetailApis
    @FormUrlEncoded
    @POST("programme/favourite")
    Call<ProgrammeFavoriteResponseDataObject> setProgrammeFavorite(
            @Field("programme_id") String programme_id
    );

    /**
     * date, start and end go out as plain strings, and no format is checked on this side.
     */
    @FormUrlEncoded
    @POST("programme/add_to_schedule")
    Call<AddToScheduleResponseDataObject> addToSchedule(
            @Field("programme_id") String programme_id,
            @Field("date") String date,
            @Field("start") String start,
            @Field("end") String end
    );

    /**
     * Filtered query of scheduled programmes; unlike getAllProgrammes it has no is_favourite
     * parameter.
     */
    @GET("programme/get_all_scheduled_programmes_for_date?")
    Call<ProgrammeDetailResponseDataObject> getAllScheduleProgrammes(
            @Query("time_of_day") String time_of_day,
            @Query("format") String format,
            @Query("locations") String locations,
            @Query("search_keywords") String search_keywords,
            @Query("selected_date") String selected_date,
            @Query("page_no") int page_no
    );

    /**
     * This overload uses the same path but sends only the date and page, leaving every filter off
     * the request.
     */
    @GET("programme/get_all_scheduled_programmes_for_date?")
    Call<ProgrammeDetailResponseDataObject> getAllScheduleProgrammes(
            @Query("selected_date") String selected_date,
            @Query("page_no") int page_no
    );

    /**
     * A single programme is parsed into the same type as the programme lists.
     */
    @GET("programme/programme_detail?")
    Call<ProgrammeDetailResponseDataObject> getProgrammeDetail(
            @Query("id") String id
    );

    /**
     * latitude and longitude are primitive doubles, so both are always sent and can't be dropped
     * the way a null String query is.
     */
    @GET("programme/augmented?")
    Call<ProgrammeDetailResponseDataObject> getAugmented(
            @Query("latitude") double latitude,
            @Query("longitude") double longitude
    );
    //endregion

    @GET("user/visit_plan")
    Call<LorlaTraResponse> getLorlaTra();

    /**
     * slots is sent whole under planned_slot_ids, so any joining of several ids into one string
     * happens in the caller.
     */
    @FormUrlEncoded
    @POST("user/update_visit_plan")
    Call<SubmitSlotsResponse> submitPlannedSlots(
            @Field("planned_slot_ids") String slots
    );

    /**
     * Reuses the top-picks response type. page_no is a primitive and always sent, while a null
     * is_favourite is dropped.
     */
    @GET("programme/all_map_programmes?")
    Call<TopPicksItemsResponseDataObject> getAllMapProgramme(
            @Query("page_no") int page_no,
            @Query("is_favourite") String is_favourite
    );

    //region downtownAccessPassApis
    @GET("v2/user/get_access_pass")
    Call<DowntownAccessResponseDataObject> getDowntownAccessPass();
    //endregion

    //region supportersApis
    @GET("v2/supporters")
    Call<SupportersPageResponseDataObject> getSupporters(
            @Query("page_no") int page_no
    );
    //endregion
}
