package com.velravia.codebusters;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fade_out=0x7f040000;
        public static final int slide_in_from_bottom=0x7f040001;
        public static final int slide_in_from_top=0x7f040002;
        public static final int slide_out_to_bottom=0x7f040003;
        public static final int slide_out_to_top=0x7f040004;
    }
    public static final class attr {
        /** Background to use for the Adapter Views. */
        public static final int ptrAdapterViewBackground=0x7f010000;
        /** Background to use for the Header. */
        public static final int ptrHeaderBackground=0x7f010001;
        /** Text Color to use for the Header. */
        public static final int ptrHeaderTextColor=0x7f010002;
        /** Text Color to use for the Header's Sub Header. */
        public static final int ptrHeaderSubTextColor=0x7f010003;
        /** Default Mode to set the Ptr into. */
        public static final int ptrMode=0x7f010004;
        /** Whether to show the Refreshing View while it's refreshing or to show the regular Pull Label+Text instead. */
        public static final int ptrShowIndicator=0x7f010005;
        /** A drawable to use as the background of the Refreshable View */
        public static final int ptrDrawable=0x7f010006;
    }
    public static final class color {
        public static final int White=0x7f060001;
        public static final int transparent=0x7f060000;
    }
    public static final class dimen {
        public static final int indicator_corner_radius=0x7f080001;
        public static final int indicator_internal_padding=0x7f080002;
        public static final int indicator_right_padding=0x7f080000;
    }
    public static final class drawable {
        public static final int accept_btn=0x7f020000;
        public static final int arrow_down=0x7f020001;
        public static final int arrow_up=0x7f020002;
        public static final int avatar_bg=0x7f020003;
        public static final int avatar_devider=0x7f020004;
        public static final int avatar_layover=0x7f020005;
        public static final int back_btn=0x7f020006;
        public static final int background=0x7f020007;
        public static final int balk=0x7f020008;
        public static final int balk_rss=0x7f020009;
        public static final int bar_activegames=0x7f02000a;
        public static final int bar_ads=0x7f02000b;
        public static final int bar_avatar=0x7f02000c;
        public static final int bar_confirmation=0x7f02000d;
        public static final int bar_finished=0x7f02000e;
        public static final int bar_pendinggames=0x7f02000f;
        public static final int bar_social=0x7f020010;
        public static final int blue=0x7f020011;
        public static final int blue_active=0x7f020012;
        public static final int blue_circle=0x7f020013;
        public static final int blue_drop=0x7f020014;
        public static final int blue_pin=0x7f020015;
        public static final int bottom_menu=0x7f020016;
        public static final int bottom_menu_invite=0x7f020017;
        public static final int bottom_menu_invite_unselected=0x7f020018;
        public static final int bottom_menu_playing=0x7f020019;
        public static final int bottom_menu_playing_unselected=0x7f02001a;
        public static final int bottom_menu_share=0x7f02001b;
        public static final int bottom_menu_share_unselected=0x7f02001c;
        public static final int button_accept=0x7f02001d;
        public static final int button_done=0x7f02001e;
        public static final int button_help=0x7f02001f;
        public static final int button_ignore=0x7f020020;
        public static final int button_nav=0x7f020021;
        public static final int button_profile=0x7f020022;
        public static final int button_removeads=0x7f020023;
        public static final int button_startgame=0x7f020024;
        public static final int button_website=0x7f020025;
        public static final int check_btn=0x7f020026;
        public static final int circle=0x7f020027;
        public static final int clear_field=0x7f020028;
        public static final int close=0x7f020029;
        public static final int codebusters_word=0x7f02002a;
        public static final int confirm_password_form=0x7f02002b;
        public static final int create_account=0x7f02002c;
        public static final int create_account_btn=0x7f02002d;
        public static final int dash_atotz=0x7f02002e;
        public static final int default_avatar=0x7f02002f;
        public static final int default_ptr_drawable=0x7f020030;
        public static final int deny_btn=0x7f020031;
        public static final int email_background=0x7f020032;
        public static final int email_btn=0x7f020033;
        public static final int email_form=0x7f020034;
        public static final int email_popup=0x7f020035;
        public static final int empty_pin=0x7f020036;
        public static final int end_draw=0x7f020037;
        public static final int end_lost=0x7f020038;
        public static final int end_won=0x7f020039;
        public static final int facebook_btn=0x7f02003a;
        public static final int facebook_connect=0x7f02003b;
        public static final int facebook_connect_btn=0x7f02003c;
        public static final int facebook_menu=0x7f02003d;
        public static final int facebook_share=0x7f02003e;
        public static final int facebook_topbar=0x7f02003f;
        public static final int facebookshare_btn=0x7f020040;
        public static final int faq_bar=0x7f020041;
        public static final int forfeit_bg=0x7f020042;
        public static final int forfeit_btn=0x7f020043;
        public static final int game_draw=0x7f020044;
        public static final int game_lost=0x7f020045;
        public static final int game_topbar=0x7f020046;
        public static final int game_won=0x7f020047;
        public static final int gamebar_1=0x7f020048;
        public static final int gamebar_1_play=0x7f020049;
        public static final int gamebar_1_waiting=0x7f02004a;
        public static final int gamebar_2=0x7f02004b;
        public static final int gamebar_2_play=0x7f02004c;
        public static final int gamebar_2_waiting=0x7f02004d;
        public static final int green=0x7f02004e;
        public static final int green_active=0x7f02004f;
        public static final int green_circle=0x7f020050;
        public static final int green_drop=0x7f020051;
        public static final int green_pin=0x7f020052;
        public static final int header_facebook=0x7f020053;
        public static final int header_settings=0x7f020054;
        public static final int help=0x7f020055;
        public static final int ic_launcher=0x7f020056;
        public static final int ic_pulltorefresh_arrow=0x7f020057;
        public static final int icon=0x7f020058;
        public static final int indicator_bg_bottom=0x7f020059;
        public static final int indicator_bg_top=0x7f02005a;
        public static final int invite=0x7f02005b;
        public static final int invite_btn=0x7f02005c;
        public static final int invite_selected=0x7f02005d;
        public static final int landing_bg=0x7f02005e;
        public static final int login=0x7f02005f;
        public static final int login_bg=0x7f020060;
        public static final int login_btn=0x7f020061;
        public static final int lose_bg=0x7f020062;
        public static final int map_tik=0x7f020063;
        public static final int menu_bg=0x7f020064;
        public static final int menu_top_bar=0x7f020065;
        public static final int new_account=0x7f020066;
        public static final int newgame_menu=0x7f020067;
        public static final int newgame_popup_bg=0x7f020068;
        public static final int orange=0x7f020069;
        public static final int orange_active=0x7f02006a;
        public static final int orange_circle=0x7f02006b;
        public static final int orange_drop=0x7f02006c;
        public static final int orange_pin=0x7f02006d;
        public static final int password_form=0x7f02006e;
        public static final int pin_move=0x7f02006f;
        public static final int pin_wall=0x7f020070;
        public static final int place_code_bg=0x7f020071;
        public static final int playing_selected=0x7f020072;
        public static final int purple=0x7f020073;
        public static final int purple_active=0x7f020074;
        public static final int purple_circle=0x7f020075;
        public static final int purple_drop=0x7f020076;
        public static final int purple_pin=0x7f020077;
        public static final int quit_menu=0x7f020078;
        public static final int random_btn=0x7f020079;
        public static final int red=0x7f02007a;
        public static final int red_active=0x7f02007b;
        public static final int red_drop=0x7f02007c;
        public static final int red_pin=0x7f02007d;
        public static final int register_btn=0x7f02007e;
        public static final int register_email_form=0x7f02007f;
        public static final int rematch_bg=0x7f020080;
        public static final int rematch_btn=0x7f020081;
        public static final int remove_ads=0x7f020082;
        public static final int result_black_pin=0x7f020083;
        public static final int result_red_pin=0x7f020084;
        public static final int result_white_pin=0x7f020085;
        public static final int results_1_bg=0x7f020086;
        public static final int results_2_bg=0x7f020087;
        public static final int rss_bar=0x7f020088;
        public static final int score_bar_green=0x7f020089;
        public static final int score_bar_red=0x7f02008a;
        public static final int search_balk=0x7f02008b;
        public static final int search_bg=0x7f02008c;
        public static final int search_btn=0x7f02008d;
        public static final int search_button=0x7f02008e;
        public static final int search_topbar=0x7f02008f;
        public static final int searchbar_bg=0x7f020090;
        public static final int settings_avatar_bg=0x7f020091;
        public static final int settings_avatar_devider=0x7f020092;
        public static final int settings_btn=0x7f020093;
        public static final int settings_facebookshare_btn=0x7f020094;
        public static final int settings_remove_ads=0x7f020095;
        public static final int settings_social_devider=0x7f020096;
        public static final int settings_topbar=0x7f020097;
        public static final int share_selected=0x7f020098;
        public static final int social_devider=0x7f020099;
        public static final int start_game=0x7f02009a;
        public static final int state_active=0x7f02009b;
        public static final int state_unactive=0x7f02009c;
        public static final int titel_activegames=0x7f02009d;
        public static final int titel_balk=0x7f02009e;
        public static final int titel_finished=0x7f02009f;
        public static final int titel_invite=0x7f0200a0;
        public static final int titel_invitesend=0x7f0200a1;
        public static final int top_bar=0x7f0200a2;
        public static final int top_bar_game=0x7f0200a3;
        public static final int total_scores=0x7f0200a4;
        public static final int transparent=0x7f0200a5;
        public static final int tut_bar=0x7f0200a6;
        public static final int tut_four=0x7f0200a7;
        public static final int tut_lose=0x7f0200a8;
        public static final int tut_one=0x7f0200a9;
        public static final int tut_three=0x7f0200aa;
        public static final int tut_two=0x7f0200ab;
        public static final int tut_win=0x7f0200ac;
        public static final int username_btn=0x7f0200ad;
        public static final int username_form=0x7f0200ae;
        public static final int win_bg=0x7f0200af;
        public static final int win_done=0x7f0200b0;
        public static final int yellow=0x7f0200b1;
        public static final int yellow_active=0x7f0200b2;
        public static final int yellow_circle=0x7f0200b3;
        public static final int yellow_drop=0x7f0200b4;
        public static final int yellow_pin=0x7f0200b5;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f05000b;
        public static final int ImageView01=0x7f050029;
        public static final int RelativeLayout01=0x7f05003f;
        public static final int RelativeLayout1=0x7f050005;
        public static final int RelativeLayout2=0x7f050006;
        public static final int TextView02=0x7f050026;
        public static final int acceptButton=0x7f050061;
        public static final int adButton=0x7f050047;
        public static final int adDivider=0x7f050048;
        public static final int adLayout=0x7f050007;
        public static final int adMainLayout=0x7f050046;
        public static final int avatar=0x7f050044;
        public static final int avatarDivider=0x7f050041;
        public static final int avatarFG=0x7f050045;
        public static final int avatarImage=0x7f05005d;
        public static final int avatarLayout=0x7f050043;
        public static final int barImage=0x7f050068;
        public static final int bgImage=0x7f05000c;
        public static final int both=0x7f050002;
        public static final int bottomEmpty=0x7f05005b;
        public static final int bottomLayout=0x7f050018;
        public static final int centerLayout=0x7f050050;
        public static final int codeText=0x7f050051;
        public static final int denyButton=0x7f050060;
        public static final int doneButton=0x7f05001f;
        public static final int endDoneButton=0x7f050030;
        public static final int endImageLayout=0x7f050028;
        public static final int endLayout=0x7f050027;
        public static final int endOpponentImage=0x7f05002a;
        public static final int endOpponentName=0x7f05002e;
        public static final int endOpponentScore=0x7f05002d;
        public static final int endPlayerImage=0x7f05002f;
        public static final int endPlayerName=0x7f05002c;
        public static final int endPlayerScore=0x7f05002b;
        public static final int facebookButton=0x7f050038;
        public static final int faqButton=0x7f050008;
        public static final int finishLayout=0x7f05001a;
        public static final int forfeitButton=0x7f05007f;
        public static final int forfeitCloseButton=0x7f05007d;
        public static final int forfeitScreen=0x7f05007b;
        public static final int forfeitText=0x7f05007e;
        public static final int gridview=0x7f050003;
        public static final int header=0x7f05008a;
        public static final int helpButton=0x7f05006e;
        public static final int image=0x7f05008b;
        public static final int imageView1=0x7f050035;
        public static final int imageView2=0x7f05007c;
        public static final int inviteButton=0x7f05000e;
        public static final int itemLayout=0x7f05005c;
        public static final int lastRoundAvatar=0x7f050032;
        public static final int lastRoundBG=0x7f050033;
        public static final int lastRoundLayout=0x7f050031;
        public static final int lastRoundText=0x7f050034;
        public static final int mailAddress=0x7f05007a;
        public static final int mailBg=0x7f050077;
        public static final int mailCloseButton=0x7f050078;
        public static final int mailInviteButton=0x7f050079;
        public static final int mailLayout=0x7f050049;
        public static final int mailText=0x7f05004a;
        public static final int nameLayout=0x7f05003b;
        public static final int nameText=0x7f05003d;
        public static final int newCloseButton=0x7f050072;
        public static final int newEmailButton=0x7f050075;
        public static final int newFBButton=0x7f050073;
        public static final int newGameLayout=0x7f050071;
        public static final int newRandomButton=0x7f050076;
        public static final int newUsernameButton=0x7f050074;
        public static final int opponentAvatar=0x7f050012;
        public static final int opponentName=0x7f050015;
        public static final int opponentPoints=0x7f050017;
        public static final int opponentScore=0x7f050066;
        public static final int passLayout=0x7f05003a;
        public static final int passText=0x7f05003c;
        public static final int pin1=0x7f05005a;
        public static final int pin2=0x7f050059;
        public static final int pin3=0x7f050058;
        public static final int pin4=0x7f050057;
        public static final int playButton=0x7f050036;
        public static final int playerAvatar=0x7f050011;
        public static final int playerName=0x7f050014;
        public static final int playerPoints=0x7f050016;
        public static final int playingButton=0x7f05000d;
        public static final int pointsText=0x7f05001e;
        public static final int pullDownFromTop=0x7f050000;
        public static final int pullUpFromBottom=0x7f050001;
        public static final int pull_to_refresh_header=0x7f050087;
        public static final int pull_to_refresh_image=0x7f050086;
        public static final int pull_to_refresh_listview=0x7f05006f;
        public static final int pull_to_refresh_progress=0x7f050088;
        public static final int pull_to_refresh_sub_text=0x7f050085;
        public static final int pull_to_refresh_text=0x7f050084;
        public static final int pull_to_refresh_updated_at=0x7f050089;
        public static final int registerButton=0x7f050037;
        public static final int relativeLayout1=0x7f050069;
        public static final int relativeLayout2=0x7f05000a;
        public static final int relativeLayout3=0x7f050039;
        public static final int relativeLayout4=0x7f05003e;
        public static final int rematchButton=0x7f050083;
        public static final int rematchCloseButton=0x7f050081;
        public static final int rematchScreen=0x7f050080;
        public static final int rematchText=0x7f050082;
        public static final int removeAdsButton=0x7f050070;
        public static final int resultLayout=0x7f050056;
        public static final int roundText=0x7f050064;
        public static final int rssBar=0x7f050013;
        public static final int rssImg=0x7f05006a;
        public static final int rssText=0x7f05006b;
        public static final int scoreLayout=0x7f050020;
        public static final int scrollItemLayout=0x7f050062;
        public static final int searchBG=0x7f05004e;
        public static final int searchButton=0x7f05004d;
        public static final int searchField=0x7f05004f;
        public static final int settingsButton=0x7f05006d;
        public static final int shareButton=0x7f05000f;
        public static final int socialDivider=0x7f050042;
        public static final int spinner=0x7f05008c;
        public static final int stateImage=0x7f05005f;
        public static final int statusText=0x7f05005e;
        public static final int text=0x7f05008d;
        public static final int timeText=0x7f050065;
        public static final int topBar=0x7f050040;
        public static final int topBarLayout=0x7f05006c;
        public static final int topLayout=0x7f050010;
        public static final int totalImage=0x7f050021;
        public static final int totalOpponentAvatar=0x7f050023;
        public static final int totalOpponentPoints=0x7f050025;
        public static final int totalPlayerAvatar=0x7f050022;
        public static final int totalPlayerPoints=0x7f050024;
        public static final int turnText=0x7f050063;
        public static final int turnsText=0x7f05001d;
        public static final int tutButton=0x7f050009;
        public static final int tutImage=0x7f050055;
        public static final int tutorialLayout=0x7f050053;
        public static final int verifyLayout=0x7f05004b;
        public static final int verifyText=0x7f05004c;
        public static final int viewPager=0x7f050054;
        public static final int webButton=0x7f050052;
        public static final int webview=0x7f050004;
        public static final int winImage=0x7f05001c;
        public static final int winLayout=0x7f05001b;
        public static final int xmllayoutexample_rendersurfaceview=0x7f050019;
        public static final int yourScore=0x7f050067;
    }
    public static final class layout {
        public static final int adscreen=0x7f030000;
        public static final int cbfaqscreen=0x7f030001;
        public static final int cbfbscreen=0x7f030002;
        public static final int cbgameboard=0x7f030003;
        public static final int cbloginscreen=0x7f030004;
        public static final int cboptionscreen=0x7f030005;
        public static final int cbregisterscreen=0x7f030006;
        public static final int cbsearchscreen=0x7f030007;
        public static final int cbsolution=0x7f030008;
        public static final int cbtutorial=0x7f030009;
        public static final int cbtutorialpage=0x7f03000a;
        public static final int gamerow=0x7f03000b;
        public static final int invitecell=0x7f03000c;
        public static final int item=0x7f03000d;
        public static final int itemheader=0x7f03000e;
        public static final int itemlist=0x7f03000f;
        public static final int main=0x7f030010;
        public static final int pull_to_refresh_header=0x7f030011;
        public static final int pull_to_refresh_header_backerup=0x7f030012;
        public static final int pull_to_refresh_header_backup=0x7f030013;
        public static final int searchitem=0x7f030014;
    }
    public static final class string {
        public static final int app_name=0x7f090006;
        public static final int ptr_pull_to_refresh=0x7f090007;
        public static final int ptr_refreshing=0x7f090009;
        public static final int ptr_release_to_refresh=0x7f090008;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f090003;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f090005;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f090004;
        public static final int pull_to_refresh_pull_label=0x7f090000;
        public static final int pull_to_refresh_refreshing_label=0x7f090002;
        public static final int pull_to_refresh_release_label=0x7f090001;
        public static final int pull_to_refresh_tap_label=0x7f09000a;
    }
    public static final class style {
        public static final int ptr_arrow=0x7f070002;
        public static final int ptr_header=0x7f070001;
        public static final int ptr_headerContainer=0x7f070000;
        public static final int ptr_spinner=0x7f070003;
        public static final int ptr_text=0x7f070004;
    }
    public static final class styleable {
        /** Attributes that can be used with a PullToRefresh.
           @see #PullToRefresh_ptrAdapterViewBackground
           @see #PullToRefresh_ptrDrawable
           @see #PullToRefresh_ptrHeaderBackground
           @see #PullToRefresh_ptrHeaderSubTextColor
           @see #PullToRefresh_ptrHeaderTextColor
           @see #PullToRefresh_ptrMode
           @see #PullToRefresh_ptrShowIndicator
         */
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.velravia.codebusters.R.attr#ptrAdapterViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name com.velravia.codebusters:ptrAdapterViewBackground
        */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        /**
          <p>This symbol is the offset where the {@link com.velravia.codebusters.R.attr#ptrDrawable}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name com.velravia.codebusters:ptrDrawable
        */
        public static final int PullToRefresh_ptrDrawable = 6;
        /**
          <p>This symbol is the offset where the {@link com.velravia.codebusters.R.attr#ptrHeaderBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name com.velravia.codebusters:ptrHeaderBackground
        */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
          <p>This symbol is the offset where the {@link com.velravia.codebusters.R.attr#ptrHeaderSubTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name com.velravia.codebusters:ptrHeaderSubTextColor
        */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.velravia.codebusters.R.attr#ptrHeaderTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name com.velravia.codebusters:ptrHeaderTextColor
        */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.velravia.codebusters.R.attr#ptrMode}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name com.velravia.codebusters:ptrMode
        */
        public static final int PullToRefresh_ptrMode = 4;
        /**
          <p>This symbol is the offset where the {@link com.velravia.codebusters.R.attr#ptrShowIndicator}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name com.velravia.codebusters:ptrShowIndicator
        */
        public static final int PullToRefresh_ptrShowIndicator = 5;
    }
}
