/*
 * Holds only named int constants: no methods, no instance state and no calls to order. Each field
 * is static final with a literal initializer, so each is a compile-time constant that Java copies
 * into any class that reads it and that can serve as a switch case label; a changed value reaches
 * such a class only when it is recompiled. Up to zero_corner_chip the names follow a
 * case-sensitive character-code sort, and the five after it keep the one-step numbering without
 * that sort.
 */
package cheng.person.appsetting;

/**
 * Declared final, so no subclass can add names under this type; no constructor is written, so Java
 * supplies a public no-argument one, although every member is static and is read without an
 * instance.
 */
public final class ViewIds {

    /**
     * Values rise by exactly one per declaration, in the order written. This one starts the run at
     * 2131296256, and recyclerView at 2131296620 ends it: 364 steps, so 365 distinct values.
     * Keep every value distinct, because code that switches on or compares these numbers cannot
     * tell two names with the same value apart.
     */
    public static final int ALT = 2131296256;

    /**
     * The capitalised names come first because the sort compares character codes, where upper-case
     * letters precede lower-case ones; BOTTOM_END precedes BOTTOM_START because 'E' precedes 'S'.
     */
    public static final int BOTTOM_END = 2131296257;

    public static final int BOTTOM_START = 2131296258;

    public static final int CTRL = 2131296259;

    public static final int FUNCTION = 2131296260;

    /**
     * Mixed case does not move a name out of the upper-case group: 'H' falls between the 'F' of
     * FUNCTION and the 'M' of META, giving offset 5 from ALT, 2131296256 + 5 = 2131296261.
     */
    public static final int HomeContentFragment = 2131296261;

    public static final int META = 2131296262;

    public static final int SHIFT = 2131296263;

    public static final int SYM = 2131296264;

    /**
     * SYM precedes ShareLibList because their second characters compare as 'Y' against 'h' and
     * upper case sorts first; this is offset 9, 2131296256 + 9 = 2131296265.
     */
    public static final int ShareLibList = 2131296265;

    public static final int TOP_END = 2131296266;

    public static final int TOP_START = 2131296267;

    /**
     * First lower-case name, offset 12 after the twelve capitalised names above it: 2131296256 +
     * 12 = 2131296268.
     */
    public static final int accessibility_action_clickable_span = 2131296268;

    /**
     * The numbered actions 0 to 31 are ordered as text, not as numbers, so adding a suffix to this
     * value does not give that action's value: _1 is 2131296270 but _10 follows at 2131296271, and
     * _19 reaches 2131296280 before _2.
     */
    public static final int accessibility_custom_action_0 = 2131296269;

    public static final int accessibility_custom_action_1 = 2131296270;

    /**
     * Offset 2 from action_0, not 10: 2131296269 + 2 = 2131296271.
     */
    public static final int accessibility_custom_action_10 = 2131296271;

    public static final int accessibility_custom_action_11 = 2131296272;

    public static final int accessibility_custom_action_12 = 2131296273;

    public static final int accessibility_custom_action_13 = 2131296274;

    public static final int accessibility_custom_action_14 = 2131296275;

    public static final int accessibility_custom_action_15 = 2131296276;

    public static final int accessibility_custom_action_16 = 2131296277;

    public static final int accessibility_custom_action_17 = 2131296278;

    public static final int accessibility_custom_action_18 = 2131296279;

    public static final int accessibility_custom_action_19 = 2131296280;

    /**
     * Twelve steps past action_0 rather than two, because _10 through _19 sort between _1 and _2:
     * 2131296269 + 12 = 2131296281.
     */
    public static final int accessibility_custom_action_2 = 2131296281;

    public static final int accessibility_custom_action_20 = 2131296282;

    public static final int accessibility_custom_action_21 = 2131296283;

    public static final int accessibility_custom_action_22 = 2131296284;

    public static final int accessibility_custom_action_23 = 2131296285;

    public static final int accessibility_custom_action_24 = 2131296286;

    public static final int accessibility_custom_action_25 = 2131296287;

    public static final int accessibility_custom_action_26 = 2131296288;

    public static final int accessibility_custom_action_27 = 2131296289;

    public static final int accessibility_custom_action_28 = 2131296290;

    public static final int accessibility_custom_action_29 = 2131296291;

    public static final int accessibility_custom_action_3 = 2131296292;

    /**
     * Suffixes starting with 3 stop at 31, so _3, _30 and _31 hold 2131296292 to 2131296294, and
     * _4 follows straight on at 2131296295.
     */
    public static final int accessibility_custom_action_30 = 2131296293;

    public static final int accessibility_custom_action_31 = 2131296294;

    public static final int accessibility_custom_action_4 = 2131296295;

    public static final int accessibility_custom_action_5 = 2131296296;

    public static final int accessibility_custom_action_6 = 2131296297;

    public static final int accessibility_custom_action_7 = 2131296298;

    public static final int accessibility_custom_action_8 = 2131296299;

    /**
     * Last of the 32 numbered actions, 0 through 31: 2131296269 + 31 = 2131296300, one below
     * action0.
     */
    public static final int accessibility_custom_action_9 = 2131296300;

    /**
     * Comes after the accessibility names since 'c' precedes 't' in the third letter, and before
     * action_bar because '0' has a lower character code than '_'.
     */
    public static final int action0 = 2131296301;

    public static final int action_bar = 2131296302;

    public static final int action_bar_activity_content = 2131296303;

    public static final int action_bar_container = 2131296304;

    public static final int action_bar_root = 2131296305;

    public static final int action_bar_spinner = 2131296306;

    public static final int action_bar_subtitle = 2131296307;

    public static final int action_bar_title = 2131296308;

    public static final int action_container = 2131296309;

    public static final int action_context_bar = 2131296310;

    public static final int action_divider = 2131296311;

    public static final int action_image = 2131296312;

    public static final int action_menu_divider = 2131296313;

    public static final int action_menu_presenter = 2131296314;

    public static final int action_mode_bar = 2131296315;

    public static final int action_mode_bar_stub = 2131296316;

    public static final int action_mode_close_button = 2131296317;

    public static final int action_text = 2131296318;

    /**
     * Follows action_text because '_' has a lower code than 's', so the plain plural sits after
     * all seventeen action_ names, at 2131296319.
     */
    public static final int actions = 2131296319;

    public static final int activity_chooser_view_content = 2131296320;

    public static final int add = 2131296321;

    public static final int alertTitle = 2131296322;

    public static final int all = 2131296323;

    public static final int always = 2131296324;

    public static final int async = 2131296325;

    public static final int auto = 2131296326;

    public static final int basisList = 2131296327;

    public static final int beginning = 2131296328;

    public static final int bidirectional = 2131296329;

    public static final int blocking = 2131296330;

    public static final int bottom = 2131296331;

    public static final int browser_actions_header_text = 2131296332;

    public static final int browser_actions_menu_item_icon = 2131296333;

    public static final int browser_actions_menu_item_text = 2131296334;

    public static final int browser_actions_menu_items = 2131296335;

    public static final int browser_actions_menu_view = 2131296336;

    /**
     * The bt names run 2131296337 to 2131296345, nine values, ordered by what follows the prefix:
     * Cancel, Clear, DeleteApp, Display, Hide, Order, Positive, Stop, Uninstall.
     */
    public static final int btCancel = 2131296337;

    /**
     * Not the same field as btnClear in the tail: the names differ by one letter and the values by
     * 278, 2131296338 against 2131296616, so using the wrong spelling still compiles and yields
     * the other number.
     */
    public static final int btClear = 2131296338;

    public static final int btDeleteApp = 2131296339;

    /**
     * Offset 84 from ALT: 2131296256 + 84 = 2131296340.
     */
    public static final int btDisplay = 2131296340;

    public static final int btHide = 2131296341;

    /**
     * Two steps past btDisplay because btHide sorts between them ('D', 'H', 'O'): 2131296340 + 2 =
     * 2131296342.
     */
    public static final int btOrder = 2131296342;

    public static final int btPositive = 2131296343;

    public static final int btStop = 2131296344;

    public static final int btUninstall = 2131296345;

    /**
     * Follows every bt name, btUninstall included, because its second letter 'u' comes after 't'.
     */
    public static final int buttonPanel = 2131296346;

    public static final int cancel_action = 2131296347;

    public static final int cancel_button = 2131296348;

    public static final int center = 2131296349;

    public static final int center_horizontal = 2131296350;

    public static final int center_vertical = 2131296351;

    public static final int checkbox = 2131296352;

    /**
     * checked at 2131296353 and unchecked at 2131296605 are separate fields 252 apart, placed by
     * their first letters.
     */
    public static final int checked = 2131296353;

    public static final int chip = 2131296354;

    public static final int chip1 = 2131296355;

    public static final int chip2 = 2131296356;

    public static final int chip3 = 2131296357;

    /**
     * chip, chip1, chip2, chip3 and chip_group run in that order because digits come before '_';
     * chip_group is four past chip, 2131296354 + 4 = 2131296358.
     */
    public static final int chip_group = 2131296358;

    public static final int chronometer = 2131296359;

    public static final int circular = 2131296360;

    public static final int clear_text = 2131296361;

    public static final int clip_horizontal = 2131296362;

    public static final int clip_vertical = 2131296363;

    public static final int collapseActionView = 2131296364;

    public static final int confirm_button = 2131296365;

    public static final int container = 2131296366;

    /**
     * content precedes contentPanel because a name that is a prefix of a longer one sorts first.
     */
    public static final int content = 2131296367;

    public static final int contentPanel = 2131296368;

    public static final int coordinator = 2131296369;

    public static final int custom = 2131296370;

    public static final int customPanel = 2131296371;

    public static final int cut = 2131296372;

    public static final int date_picker_actions = 2131296373;

    public static final int decor_content_parent = 2131296374;

    public static final int default_activity_button = 2131296375;

    public static final int design_bottom_sheet = 2131296376;

    public static final int design_menu_item_action_area = 2131296377;

    public static final int design_menu_item_action_area_stub = 2131296378;

    public static final int design_menu_item_text = 2131296379;

    public static final int design_navigation_view = 2131296380;

    public static final int dialog_button = 2131296381;

    public static final int disableHome = 2131296382;

    public static final int drawer_layout = 2131296383;

    public static final int dropdown_menu = 2131296384;

    public static final int edit_query = 2131296385;

    public static final int end = 2131296386;

    public static final int end_padder = 2131296387;

    public static final int enterAlways = 2131296388;

    public static final int enterAlwaysCollapsed = 2131296389;

    public static final int exitUntilCollapsed = 2131296390;

    public static final int expand_activities_button = 2131296391;

    public static final int expanded_menu = 2131296392;

    public static final int fade = 2131296393;

    public static final int fill = 2131296394;

    public static final int fill_horizontal = 2131296395;

    public static final int fill_vertical = 2131296396;

    public static final int filled = 2131296397;

    public static final int fitToContents = 2131296398;

    public static final int fixed = 2131296399;

    public static final int floating = 2131296400;

    public static final int forever = 2131296401;

    public static final int ghost_view = 2131296402;

    public static final int ghost_view_holder = 2131296403;

    public static final int gone = 2131296404;

    public static final int group_divider = 2131296405;

    public static final int hideable = 2131296406;

    public static final int home = 2131296407;

    public static final int homeAsUp = 2131296408;

    public static final int icon = 2131296409;

    public static final int icon_group = 2131296410;

    public static final int ifRoom = 2131296411;

    public static final int image = 2131296412;

    public static final int incoming = 2131296413;

    public static final int info = 2131296414;

    public static final int italic = 2131296415;

    public static final int item_touch_helper_previous_elevation = 2131296416;

    /**
     * The iv names take five consecutive values, 2131296417 to 2131296421, in the order App,
     * Basis, Extend, Logo, Shadow.
     */
    public static final int ivAppIcon = 2131296417;

    public static final int ivBasisExtend = 2131296418;

    public static final int ivExtend = 2131296419;

    public static final int ivLogo = 2131296420;

    public static final int ivShadow = 2131296421;

    public static final int labeled = 2131296422;

    public static final int largeLabel = 2131296423;

    public static final int left = 2131296424;

    /**
     * line1, line3 and linear are adjacent because the digits precede the letter 'a'; with no
     * line2 declared, line3 is only one above line1, 2131296426 against 2131296425.
     */
    public static final int line1 = 2131296425;

    public static final int line3 = 2131296426;

    public static final int linear = 2131296427;

    /**
     * Sorts before list_item because upper-case 'M' has a lower code than '_'.
     */
    public static final int listMode = 2131296428;

    public static final int list_item = 2131296429;

    /**
     * ll02 precedes llBottom and llTitle because a digit sorts before any capital.
     */
    public static final int ll02 = 2131296430;

    public static final int llBottom = 2131296431;

    public static final int llTitle = 2131296432;

    /**
     * One below lvApps, 2131296433 against 2131296434, since 'lvAppl' precedes 'lvApps'; the two
     * spellings are easy to swap and give different values.
     */
    public static final int lvApplications = 2131296433;

    /**
     * Offset 178 from ALT, 2131296256 + 178 = 2131296434.
     */
    public static final int lvApps = 2131296434;

    public static final int lvDefaultApp = 2131296435;

    /**
     * After lvDefaultApp because '_' follows upper-case 'D'.
     */
    public static final int lv_leftPane = 2131296436;

    public static final int masked = 2131296437;

    public static final int media_actions = 2131296438;

    public static final int message = 2131296439;

    public static final int middle = 2131296440;

    public static final int mini = 2131296441;

    public static final int month_grid = 2131296442;

    public static final int month_navigation_bar = 2131296443;

    public static final int month_navigation_fragment_toggle = 2131296444;

    public static final int month_navigation_next = 2131296445;

    public static final int month_navigation_previous = 2131296446;

    public static final int month_title = 2131296447;

    /**
     * The mtrl_ names span 2131296448 to 2131296468, 21 values; mtrl_calendar_ names precede
     * mtrl_card_ because 'l' comes before 'r'.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131296448;

    public static final int mtrl_calendar_days_of_week = 2131296449;

    public static final int mtrl_calendar_frame = 2131296450;

    public static final int mtrl_calendar_main_pane = 2131296451;

    public static final int mtrl_calendar_months = 2131296452;

    public static final int mtrl_calendar_selection_frame = 2131296453;

    public static final int mtrl_calendar_text_input_frame = 2131296454;

    public static final int mtrl_calendar_year_selector_frame = 2131296455;

    public static final int mtrl_card_checked_layer_id = 2131296456;

    public static final int mtrl_child_content_container = 2131296457;

    public static final int mtrl_internal_children_alpha_tag = 2131296458;

    public static final int mtrl_motion_snapshot_view = 2131296459;

    public static final int mtrl_picker_fullscreen = 2131296460;

    public static final int mtrl_picker_header = 2131296461;

    public static final int mtrl_picker_header_selection_text = 2131296462;

    public static final int mtrl_picker_header_title_and_selection = 2131296463;

    public static final int mtrl_picker_header_toggle = 2131296464;

    public static final int mtrl_picker_text_input_date = 2131296465;

    public static final int mtrl_picker_text_input_range_end = 2131296466;

    public static final int mtrl_picker_text_input_range_start = 2131296467;

    public static final int mtrl_picker_title_text = 2131296468;

    /**
     * Sorts after every mtrl_ name because 'u' follows 't' after the shared 'm'.
     */
    public static final int multiply = 2131296469;

    public static final int navigation_header_container = 2131296470;

    public static final int never = 2131296471;

    public static final int noScroll = 2131296472;

    public static final int none = 2131296473;

    public static final int normal = 2131296474;

    /**
     * The three notification_ names sit at 2131296475 to 2131296477; notification_main_column
     * precedes notification_main_column_container as a prefix of it.
     */
    public static final int notification_background = 2131296475;

    public static final int notification_main_column = 2131296476;

    public static final int notification_main_column_container = 2131296477;

    public static final int off = 2131296478;

    public static final int on = 2131296479;

    public static final int osv01 = 2131296480;

    public static final int outgoing = 2131296481;

    public static final int outline = 2131296482;

    public static final int parallax = 2131296483;

    public static final int parentPanel = 2131296484;

    public static final int parent_matrix = 2131296485;

    public static final int password_toggle = 2131296486;

    public static final int peekHeight = 2131296487;

    public static final int permissionList = 2131296488;

    public static final int pin = 2131296489;

    public static final int progressBar = 2131296490;

    public static final int progress_circular = 2131296491;

    public static final int progress_horizontal = 2131296492;

    public static final int radio = 2131296493;

    public static final int right = 2131296494;

    public static final int right_icon = 2131296495;

    public static final int right_side = 2131296496;

    /**
     * rl01 precedes rlBasisSection, rlContent and rlPermissionSection because a digit sorts before
     * any capital; the four take 2131296497 to 2131296500.
     */
    public static final int rl01 = 2131296497;

    public static final int rlBasisSection = 2131296498;

    public static final int rlContent = 2131296499;

    public static final int rlPermissionSection = 2131296500;

    public static final int rounded = 2131296501;

    public static final int row_index_key = 2131296502;

    public static final int save_non_transition_alpha = 2131296503;

    public static final int save_overlay_view = 2131296504;

    public static final int scale = 2131296505;

    public static final int screen = 2131296506;

    public static final int scroll = 2131296507;

    /**
     * scrollIndicatorDown, scrollIndicatorUp, scrollView and scrollable run in that order because
     * upper-case 'I' and 'V' both come before lower-case 'a'.
     */
    public static final int scrollIndicatorDown = 2131296508;

    public static final int scrollIndicatorUp = 2131296509;

    public static final int scrollView = 2131296510;

    public static final int scrollable = 2131296511;

    /**
     * The search_ names take 2131296512 to 2131296521, ten values, and all sort before
     * select_dialog_listview since 'a' precedes 'l'.
     */
    public static final int search_badge = 2131296512;

    public static final int search_bar = 2131296513;

    public static final int search_button = 2131296514;

    public static final int search_close_btn = 2131296515;

    public static final int search_edit_frame = 2131296516;

    public static final int search_go_btn = 2131296517;

    public static final int search_mag_icon = 2131296518;

    public static final int search_plate = 2131296519;

    public static final int search_src_text = 2131296520;

    public static final int search_voice_btn = 2131296521;

    public static final int select_dialog_listview = 2131296522;

    public static final int selected = 2131296523;

    public static final int shortcut = 2131296524;

    public static final int showCustom = 2131296525;

    public static final int showHome = 2131296526;

    public static final int showTitle = 2131296527;

    public static final int skipCollapsed = 2131296528;

    public static final int slide = 2131296529;

    public static final int sliding_pane_layout = 2131296530;

    public static final int smallLabel = 2131296531;

    public static final int snackbar_action = 2131296532;

    public static final int snackbar_text = 2131296533;

    public static final int snap = 2131296534;

    public static final int snapMargins = 2131296535;

    public static final int spacer = 2131296536;

    public static final int split_action_bar = 2131296537;

    public static final int src_atop = 2131296538;

    public static final int src_in = 2131296539;

    public static final int src_over = 2131296540;

    public static final int start = 2131296541;

    public static final int status_bar_latest_event_content = 2131296542;

    public static final int stretch = 2131296543;

    public static final int submenuarrow = 2131296544;

    public static final int submit_area = 2131296545;

    public static final int sv01 = 2131296546;

    public static final int tabMode = 2131296547;

    /**
     * The tag_ names run 2131296548 to 2131296555, eight values; tag_accessibility_actions
     * precedes tag_accessibility_clickable_spans because 'a' precedes 'c'.
     */
    public static final int tag_accessibility_actions = 2131296548;

    public static final int tag_accessibility_clickable_spans = 2131296549;

    public static final int tag_accessibility_heading = 2131296550;

    public static final int tag_accessibility_pane_title = 2131296551;

    public static final int tag_screen_reader_focusable = 2131296552;

    public static final int tag_transition_group = 2131296553;

    public static final int tag_unhandled_key_event_manager = 2131296554;

    public static final int tag_unhandled_key_listeners = 2131296555;

    public static final int tb = 2131296556;

    public static final int test_checkbox_android_button_tint = 2131296557;

    public static final int test_checkbox_app_button_tint = 2131296558;

    public static final int test_radiobutton_android_button_tint = 2131296559;

    public static final int test_radiobutton_app_button_tint = 2131296560;

    /**
     * text, text2, textEnd, textSpacerNoButtons, textSpacerNoTitle, textStart, text_input_end_icon
     * and textinput_counter fall in that order: digits, then capitals, then '_', then lower case.
     */
    public static final int text = 2131296561;

    public static final int text2 = 2131296562;

    public static final int textEnd = 2131296563;

    public static final int textSpacerNoButtons = 2131296564;

    public static final int textSpacerNoTitle = 2131296565;

    public static final int textStart = 2131296566;

    public static final int text_input_end_icon = 2131296567;

    public static final int text_input_start_icon = 2131296568;

    public static final int textinput_counter = 2131296569;

    public static final int textinput_error = 2131296570;

    public static final int textinput_helper_text = 2131296571;

    public static final int textinput_placeholder = 2131296572;

    public static final int textinput_prefix_text = 2131296573;

    public static final int textinput_suffix_text = 2131296574;

    public static final int time = 2131296575;

    /**
     * title, titleDividerNoCustom and title_template follow the same rule; tvTitle in the tail is
     * a separate field at 2131296619, 43 above this one.
     */
    public static final int title = 2131296576;

    public static final int titleDividerNoCustom = 2131296577;

    public static final int title_template = 2131296578;

    public static final int top = 2131296579;

    public static final int topPanel = 2131296580;

    public static final int touch_outside = 2131296581;

    /**
     * The transition_ names take five values, 2131296582 to 2131296586, and all sort before
     * tvActionTitle since 'r' precedes 'v'.
     */
    public static final int transition_current_scene = 2131296582;

    public static final int transition_layout_save = 2131296583;

    public static final int transition_position = 2131296584;

    public static final int transition_scene_layoutid_cache = 2131296585;

    public static final int transition_transform = 2131296586;

    /**
     * The tv names here run from 2131296587 to 2131296604, eighteen values; tvTitle is not among
     * them but sits in the tail.
     */
    public static final int tvActionTitle = 2131296587;

    public static final int tvAlarm = 2131296588;

    public static final int tvAppAttribute1 = 2131296589;

    public static final int tvAppAttribute2 = 2131296590;

    public static final int tvAppTitle = 2131296591;

    public static final int tvAppVersion = 2131296592;

    public static final int tvAppVersionCode = 2131296593;

    public static final int tvBaseAttribute = 2131296594;

    public static final int tvBaseValue = 2131296595;

    public static final int tvBasisTitle = 2131296596;

    public static final int tvCenter = 2131296597;

    public static final int tvMessage = 2131296598;

    public static final int tvName = 2131296599;

    public static final int tvPermissionDesc = 2131296600;

    public static final int tvPermissionGroup = 2131296601;

    public static final int tvPermissionTitle = 2131296602;

    public static final int tvResultTitle = 2131296603;

    public static final int tvShareLib = 2131296604;

    /**
     * unchecked, uniform, unlabeled, up and useLogo take 2131296605 to 2131296609, placed by their
     * second and third letters.
     */
    public static final int unchecked = 2131296605;

    public static final int uniform = 2131296606;

    public static final int unlabeled = 2131296607;

    public static final int up = 2131296608;

    public static final int useLogo = 2131296609;

    public static final int view_offset_helper = 2131296610;

    public static final int visible = 2131296611;

    /**
     * withText precedes withinBounds because upper-case 'T' has a lower code than 'i'.
     */
    public static final int withText = 2131296612;

    public static final int withinBounds = 2131296613;

    /**
     * Offset 358 from ALT, 2131296256 + 358 = 2131296614, one below the last name of the sorted
     * run.
     */
    public static final int wrap_content = 2131296614;

    /**
     * The last of the alphabetical run. The names after it were added later, each one above the
     * one before, out of alphabetical order.
     */
    public static final int zero_corner_chip = 2131296615;

    /**
     * First of the tail, one above zero_corner_chip at 2131296616, although the sort would place
     * btnClear between btUninstall and buttonPanel; inserting it there would shift every later
     * value by one.
     */
    public static final int btnClear = 2131296616;

    public static final int btnSelectAll = 2131296617;

    /**
     * Follows btnSelectAll although 'I' sorts before 'S': in the tail only declaration order sets
     * the value, 2131296617 + 1 = 2131296618.
     */
    public static final int btnInvertSelection = 2131296618;

    /**
     * Distinct from title (2131296576) and tvAppTitle (2131296591), so a comparison against one
     * never matches the others.
     */
    public static final int tvTitle = 2131296619;

    /**
     * Largest value here; int leaves 2147483647 - 2131296620 = 16187027 further values before a
     * next one-step value would pass Integer.MAX_VALUE and wrap to a negative number.
     */
    public static final int recyclerView = 2131296620;
}
