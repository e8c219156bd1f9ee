/*
 * Holds fixed integer string resource identifiers, one per message or label. Code passes them to
 * Context.getString to get display text, as the error factories in FirebaseUtils do. Each value is
 * a bare constant with no logic, so a field must be renamed or removed together with every caller
 * that uses it.
 */
package com.bellenor.cd.api;

public abstract class R$string {
   /**
    * Refund-related labels, hints and titles, kept together by their shared name prefix.
    */
   public static final int bp_refund_change_pass_count_desc_title = 2131886426;
   public static final int bp_refund_change_pass_count_reason_desc_hint = 2131886427;
   public static final int bp_refund_reason_add_picture = 2131886444;
   public static final int bp_refund_reason_desc_title = 2131886446;
   public static final int bp_refund_reason_ticket_title = 2131886449;
   /**
    * Separate zero and short-zero entries let callers choose the wording for a zero value apart
    * from positive values.
    */
   public static final int delay_positive_value = 2131886706;
   public static final int delay_zero = 2131886707;
   public static final int delay_zero_short = 2131886708;
   /**
    * Error messages. The two entries after this line are the ones FirebaseRegError reads for its
    * error codes 1 and 2.
    */
   public static final int err_gcm_exc_while_registering = 2131886763;
   public static final int err_gcm_no_regid_google_play_services_unavailable = 2131886764;
   public static final int err_group_poi_not_found = 2131886772;
   public static final int err_handle_or_conn_id_invalid = 2131886773;
   public static final int err_ipws_stop_not_found = 2131886774;
   public static final int err_loading_tt = 2131886775;
   public static final int err_move_cg_temp_crc = 2131886777;
   public static final int err_move_cg_temp_move = 2131886778;
   public static final int err_must_download_data_for_offline = 2131886779;
   public static final int err_no_journeys_found = 2131886780;
   public static final int err_no_stop_for_given_loc_found = 2131886782;
   public static final int err_no_timetables = 2131886783;
   public static final int err_no_trips_found = 2131886784;
   public static final int err_offline_faild_with_err = 2131886786;
   public static final int err_online_disabled = 2131886787;
   public static final int err_online_failed = 2131886788;
   public static final int err_server_error = 2131886789;
   public static final int err_start_date_out_of_range = 2131886790;
   public static final int err_timetable_not_found = 2131886792;
   public static final int err_trip_not_found = 2131886793;
   public static final int err_unknown_error = 2131886794;
   public static final int err_wrong_path = 2131886796;
   public static final int err_wrong_path_from = 2131886797;
   public static final int err_wrong_path_to = 2131886798;
   public static final int err_wrong_path_via = 2131886799;
   /**
    * Navigation labels, followed by unit abbreviations and day words used when formatting values.
    */
   public static final int goto_offline_tts = 2131887019;
   public static final int goto_settings = 2131887020;
   public static final int hour_abbrev = 2131887023;
   public static final int km_abbrev = 2131887130;
   public static final int megabyte_abbrev = 2131887252;
   public static final int meter_abbrev = 2131887253;
   public static final int minute_abbrev = 2131887254;
   public static final int platform = 2131887431;
   public static final int platform_abbrev = 2131887432;
   public static final int stand = 2131887613;
   public static final int today = 2131887764;
   public static final int tomorrow = 2131887766;
   public static final int track = 2131887767;
   public static final int track_abbrev = 2131887768;
   public static final int yesterday = 2131887808;
}
