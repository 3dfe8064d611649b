package com.ixvarex.remoteyun;

// Resource ids: the style ids and the styleable constants with their index arrays,
// used to look up themed and custom view attributes.
public final class R {

	public static final class style {
		public static final int ActionSheet = 0x7f07001d;
		public static final int ActionSheetAnimation = 0x7f07000f;
		public static final int AnimFade2 = 0x7f07001c;
		public static final int AnimationPreview = 0x7f070015;
		public static final int AppBaseTheme = 0x7f070007;
		public static final int AppTheme = 0x7f070008;
		public static final int DialogStyle = 0x7f070010;
		public static final int HttpPageStyle = 0x7f070016;
		public static final int MarginLR = 0x7f07000c;
		public static final int MediaController_Button = 0x7f07001e;
		public static final int MediaController_Button_Style = 0x7f07001f;
		public static final int MediaController_SeekBar = 0x7f070004;
		public static final int MediaController_Text = 0x7f070005;
		public static final int MyDialog = 0x7f07000d;
		public static final int MyDialogStyle = 0x7f07001a;
		public static final int UpdateDialog = 0x7f07000e;
		public static final int WKYTheme = 0x7f070006;
		public static final int YtAuthDialogTheme = 0x7f070001;
		public static final int YtDialogTheme = 0x7f070000;
		public static final int YtSharePopupAnim = 0x7f070002;
		public static final int YtSharePopupAnimFast = 0x7f070003;
		public static final int chat_content_date_style = 0x7f070019;
		public static final int chat_text_date_style = 0x7f070018;
		public static final int chat_text_name_style = 0x7f070017;
		public static final int commentSmallerRatingBar = 0x7f070014;
		public static final int dialog = 0x7f07000a;
		public static final int horizontal_slide = 0x7f07001b;
		public static final int roomRatingBar = 0x7f070011;
		public static final int smallRatingBar = 0x7f070012;
		public static final int smallerRatingBar = 0x7f070013;
		public static final int spinner_style = 0x7f07000b;
		public static final int tab_rb_style = 0x7f070009;
	}

	// Each array lists attribute ids; the matching constants are indexes into that array.
	public static final class styleable {
		public static final int[] View = {
			0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
			0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
			0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038,
			0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
			0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040,
			0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044,
			0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
			0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c,
			0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050,
			0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054,
			0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058,
			0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c,
			0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060,
			0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064,
			0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068,
			0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c,
			0x7f01006d, 0x7f01006e, 0x7f01006f
		};
		public static final int View_padding = 4;
		public static final int View_paddingBottom = 8;
		public static final int View_paddingEnd = 10;
		public static final int View_paddingLeft = 5;
		public static final int View_paddingRight = 7;
		public static final int View_paddingStart = 9;
		public static final int View_paddingTop = 6;
		public static final int View_scrollbarStyle = 16;
		public static final int View_scrollbars = 15;
		public static final int View_clickable = 36;
		public static final int View_contentDescription = 47;
		public static final int View_drawingCacheQuality = 40;
		public static final int View_duplicateParentState = 42;
		public static final int View_fadeScrollbars = 18;
		public static final int View_fadingEdge = 28;
		public static final int View_fadingEdgeLength = 30;
		public static final int View_filterTouchesWhenObscured = 39;
		public static final int View_fitsSystemWindows = 14;
		public static final int View_focusable = 11;
		public static final int View_focusableInTouchMode = 12;
		public static final int View_hapticFeedbackEnabled = 46;
		public static final int View_id = 0;
		public static final int View_importantForAccessibility = 65;
		public static final int View_isScrollContainer = 17;
		public static final int View_keepScreenOn = 41;
		public static final int View_layerType = 61;
		public static final int View_layoutDirection = 62;
		public static final int View_longClickable = 37;
		public static final int View_minHeight = 43;
		public static final int View_minWidth = 44;
		public static final int View_alpha = 50;
		public static final int View_nextFocusDown = 34;
		public static final int View_nextFocusForward = 35;
		public static final int View_nextFocusLeft = 31;
		public static final int View_nextFocusRight = 32;
		public static final int View_nextFocusUp = 33;
		public static final int View_onClick = 48;
		public static final int View_overScrollMode = 49;
		public static final int View_requiresFadingEdge = 29;
		public static final int View_rotation = 55;
		public static final int View_rotationX = 56;
		public static final int View_rotationY = 57;
		public static final int View_saveEnabled = 38;
		public static final int View_scaleX = 58;
		public static final int View_scaleY = 59;
		public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
		public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
		public static final int View_scrollbarDefaultDelayBeforeFade = 20;
		public static final int View_scrollbarFadeDuration = 19;
		public static final int View_scrollbarSize = 21;
		public static final int View_scrollbarThumbHorizontal = 22;
		public static final int View_scrollbarThumbVertical = 23;
		public static final int View_scrollbarTrackHorizontal = 24;
		public static final int View_scrollbarTrackVertical = 25;
		public static final int View_scrollX = 2;
		public static final int View_scrollY = 3;
		public static final int View_soundEffectsEnabled = 45;
		public static final int View_tag = 1;
		public static final int View_textAlignment = 64;
		public static final int View_textDirection = 63;
		public static final int View_transformPivotX = 53;
		public static final int View_transformPivotY = 54;
		public static final int View_translationX = 51;
		public static final int View_translationY = 52;
		public static final int View_verticalScrollbarPosition = 60;
		public static final int View_visibility = 13;
		public static final int View_accessibilityFocusable = 66;
		public static final int[] ViewGroup = {
			0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073,
			0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077,
			0x7f010078, 0x7f010079
		};
		public static final int ViewGroup_addStatesFromChildren = 7;
		public static final int ViewGroup_alwaysDrawnWithCache = 6;
		public static final int ViewGroup_animateLayoutChanges = 0;
		public static final int ViewGroup_animationCache = 4;
		public static final int ViewGroup_clipChildren = 1;
		public static final int ViewGroup_clipToPadding = 2;
		public static final int ViewGroup_descendantFocusability = 8;
		public static final int ViewGroup_persistentDrawingCache = 5;
		public static final int ViewGroup_layoutAnimation = 3;
		public static final int ViewGroup_splitMotionEvents = 9;
		public static final int[] AbsListView = {
			0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d,
			0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081,
			0x7f010082, 0x7f010083, 0x7f010084
		};
		public static final int AbsListView_listSelector = 0;
		public static final int AbsListView_drawSelectorOnTop = 1;
		public static final int AbsListView_stackFromBottom = 2;
		public static final int AbsListView_scrollingCache = 3;
		public static final int AbsListView_textFilterEnabled = 4;
		public static final int AbsListView_transcriptMode = 5;
		public static final int AbsListView_cacheColorHint = 6;
		public static final int AbsListView_fastScrollEnabled = 7;
		public static final int AbsListView_smoothScrollbar = 8;
		public static final int AbsListView_choiceMode = 9;
		public static final int AbsListView_fastScrollAlwaysVisible = 10;
		public static final int[] CircleFlowIndicator = {
			0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
			0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
			0x7f01001d
		};
		public static final int CircleFlowIndicator_activeColor = 0x00000000;
		public static final int CircleFlowIndicator_activeRadius = 0x00000008;
		public static final int CircleFlowIndicator_activeType = 0x00000006;
		public static final int CircleFlowIndicator_centered = 0x00000003;
		public static final int CircleFlowIndicator_circleSeparation = 0x00000007;
		public static final int CircleFlowIndicator_fadeOut = 0x00000004;
		public static final int CircleFlowIndicator_inactiveColor = 0x00000001;
		public static final int CircleFlowIndicator_inactiveType = 0x00000005;
		public static final int CircleFlowIndicator_radius = 0x00000002;
		public static final int[] ListView = {
			0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088,
			0x7f010089
		};
		public static final int ListView_dividerHeight = 0x00000000;
		public static final int ListView_footerDividersEnabled = 0x00000002;
		public static final int ListView_headerDividersEnabled = 0x00000001;
		public static final int ListView_overScrollFooter = 0x00000004;
		public static final int ListView_overScrollHeader = 0x00000003;
		public static final int[] NumberPicker = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009
		};
		public static final int NumberPicker_isEnable = 0x00000009;
		public static final int NumberPicker_itemNumber = 0x00000005;
		public static final int NumberPicker_lineColor = 0x00000006;
		public static final int NumberPicker_maskHight = 0x00000007;
		public static final int NumberPicker_noEmpty = 0x00000008;
		public static final int NumberPicker_normalTextColor = 0x00000000;
		public static final int NumberPicker_normalTextSize = 0x00000001;
		public static final int NumberPicker_selecredTextColor = 0x00000002;
		public static final int NumberPicker_selecredTextSize = 0x00000003;
		public static final int NumberPicker_unitHight = 0x00000004;
		public static final int[] PagerSlidingTabStrip = {
			0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
			0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
			0x7f010012, 0x7f010013, 0x7f010014
		};
		public static final int PagerSlidingTabStrip_pstsDividerColor = 0x00000002;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 0x00000005;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0x00000000;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 0x00000003;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 0x00000007;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 0x00000009;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 0x00000008;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 0x00000006;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 0x0000000a;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 0x00000001;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 0x00000004;
		public static final int[] PinterestLikeAdapterView = {
			0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c
		};
		public static final int PinterestLikeAdapterView_plaColumnNumber = 0x00000000;
		public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 0x00000002;
		public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 0x00000003;
		public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 0x00000001;
		public static final int[] PowerImageView = {
			0x7f01001e
		};
		public static final int PowerImageView_auto_play = 0x00000000;
		public static final int[] RoundProgressBar = {
			0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
			0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026
		};
		public static final int RoundProgressBar_max = 0x00000005;
		public static final int RoundProgressBar_roundColor = 0x00000000;
		public static final int RoundProgressBar_roundProgressColor = 0x00000001;
		public static final int RoundProgressBar_roundWidth = 0x00000002;
		public static final int RoundProgressBar_style = 0x00000007;
		public static final int RoundProgressBar_textColor = 0x00000003;
		public static final int RoundProgressBar_textIsDisplayable = 0x00000006;
		public static final int RoundProgressBar_textSize = 0x00000004;
	};
}
