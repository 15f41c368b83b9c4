package jp.co.velralio.advop.smartapp;

public final class R {

	public static final class layout {

		public static final int a_top_history = 0x7f030000;
		public static final int d_com11_customize_menu = 0x7f030004;
		public static final int d_com12_customize_hiddenlist = 0x7f030005;
		public static final int detail_float_header_base = 0x7f030008;
		public static final int flipper_anim_custom = 0x7f030016;
		public static final int list01_detail_a_edit = 0x7f03004D;
		public static final int list01_detail_e = 0x7f03004E;
		public static final int please_wait = 0x7F030064;
		public static final int selector_dialog_button = 0x7F030076;
		public final static int program_dialog = 0x7F030069;
		public final static int program_base = 0x7F030068;
		public final static int program_list_item_slide = 0x7F030071;
		public final static int program_list = 0x7F03006E;
		public final static int program_list_item = 0x7F03006F;
		public final static int program_list_item_popup = 0x7F030070;
		public final static int program_regist = 0x7F030073;
		public final static int program_popup_base = 0x7F030072;
		public final static int program_regist_item = 0x7F030074;
		public final static int program_regist_item_icon = 0x7F030075;
		public final static int program_edit = 0x7F03006A;
		public final static int program_edit_item = 0x7F03006B;
		public final static int program_icon_list_item_ = 0x7F03006D;
		public final static int program_icon_list = 0x7F03006C;
		public final static int smartapp_toast = 0x7F0300A3;
		public final static int smartapp_panelbase = 0x7F030088;
		public final static int smartapp_2linemsg = 0x7F030077;
		public final static int smartapp_base_setting = 0x7F030078;
		public final static int smartapp_dialog_blue = 0x7F030079;
		public final static int smartapp_dialog_blue_checkbox_bt = 0x7F03007A;
		public final static int smartapp_dialog_blue_execute = 0x7F03007B;
		public final static int smartapp_dialog_bluefeedback_detail36px = 0x7F03007E;
		public final static int smartapp_drawer = 0x7F03007F;
		public final static int smartapp_dropdown = 0x7F030080;
		public final static int smartapp_running = 0x7F03009F;
		public final static int smartapp_popupwindow = 0x7F03009B;
		public final static int smartapp_pulldown_compositserch = 0x7F03009E;
		public final static int smartapp_grayout = 0x7F030086;
		public final static int smartapp_main = 0x7F030087;
		public final static int smartapp_popup02_1pain_list1 = 0x7F030089;
		public final static int smartapp_popup02_1pain_list2 = 0x7F03008A;
		public final static int smartapp_dialog_blue_feedback = 0x7F03007C;
		public final static int smartapp_dialog_bluefeedback_detail001 = 0x7F03007D;
		public final static int smartapp_g02_search = 0x7F030083;
		public final static int smartapp_g02_searchdetail = 0x7F030084;
		public final static int smartapp_g02_searchdetail_item = 0x7F030085;
		public final static int smartapp_float_startbutton = 0x7F030082;
		public final static int smartapp_float_preview = 0x7F030081;
		public final static int smartapp_popupbase_blue = 0x7F030092;
		public final static int smartapp_popupbase_blue_btcancel = 0x7F030093;
		public final static int smartapp_popupbase_blue_btok = 0x7F030094;

		public final static int smartapp_popupbase = 0x7F030091;
		public final static int smartapp_popupbase_btback = 0x7F030095;
		public final static int smartapp_popupbase_btcancel = 0x7F030096;
		public final static int smartapp_popupbase_btcancel_operate = 0x7F030097;
		public final static int smartapp_popupbase_btcancel_right = 0x7F030098;
		public final static int smartapp_popupbase_btclose = 0x7F030099;
		public final static int smartapp_popupbase_btok = 0x7F03009A;

		public final static int smartapp_preview = 0x7F03009C;
		public final static int smartapp_preview_image = 0x7F03009D;
		public final static int smartapp_textmenu_bottom = 0x7F0300A0;
		public final static int smartapp_textmenu_middle = 0x7F0300A1;
		public final static int smartapp_textmenu_top = 0x7F0300A2;
	}

	/**
	 * string resource
	 * 
	 */
	public final static class string {

		public static final int txid_scmn_title_detail = 0x7f090023;
		public static final int txid_fax_findbymulticond_ttl = 0x7f0901E1;
		public static final int txid_fax_findbymulticond_txt_guidance = 0x7f0901E2;
		public static final int txid_fax_findbymulticond_btn_name = 0x7f0901E3;
		public static final int txid_fax_findbymulticond_btn_mailaddr = 0x7f0901E6;
		public static final int txid_fax_findbymulticond_btn_folder = 0x7f0901E7;
		public static final int txid_fax_findbymulticond_btn_corp_name = 0x7f0901E8;
		public static final int txid_fax_findbymulticond_btn_dept_name = 0x7f0901E9;
		public static final int txid_fax_findbymulticond_btn_fore_match = 0x7f0901EA;
		public static final int txid_fax_findbymulticond_btn_behind_match = 0x7f0901EB;
		public static final int txid_fax_findbymulticond_btn_match = 0x7f0901EC;
		public static final int txid_fax_findbymulticond_btn_include = 0x7f0901ED;
		public static final int txid_fax_findbymulticond_btn_exclude = 0x7f0901EE;
		public static final int txid_fax_findbymulticond_btn_fuzzy_search = 0x7f0901EF;

		public static final int txid_scmn_t_manage_program = 0x7f090032;
		public static final int txid_scmn_t_call_program = 0x7f090033;
		public static final int txid_scmn_t_regist_program = 0x7f090034;
		public static final int txid_scmn_t_edit_program = 0x7f090035;
		public static final int txid_scmn_t_chose_program_to_regist = 0x7F090041;
		public static final int txid_scmn_t_chose_program_to_call = 0x7f090040;
		public static final int txid_scmn_t_chose_program_to_edit_or_delete = 0x7F09003F;

		public static final int txid_scmn_b_edit_program = 0x7f090042;

		public static final int txid_scmn_d_009 = 0x7f09001F;
		public static final int txid_scmn_d_wait = 0x7f090024;

		public static final int txid_scmn_d_addinfo_restrict_machine_administrator = 0x7f090026;
		public static final int txid_scmn_d_addinfo_restrict_user_administrator = 0x7f090027;
		public static final int txid_scmn_d_addinfo_restrict_file_administrator = 0x7f090028;
		public static final int txid_scmn_d_addinfo_restrict_network_administrator = 0x7f090029;
		public static final int txid_scmn_d_addinfo_restrict_supervisor = 0x7f09002A;
		
		public static final int txid_scmn_d_overwrite_the_existing_program = 0x7F090043;
		
		public static final int txid_scmn_f_icon = 0x7F090045;
		public final static int txid_scmn_f_programe_name_input_guide = 0x7F090046;
		public static final int txid_scmn_f_programe_name = 0x7F090044;
		
		
		//button
		public static final int txid_scmn_b_unregisted_program = 0x7F09003D;
		public static final int txid_scmn_b_007 = 0x7f090008;
		public final static int txid_scmn_b_015 = 0x7F09000F;
		public final static int txid_scmn_b_016 = 0x7F090010;
		
		
		//b button
		public static final int txid_scmn_b_regist_new_program = 0x7F09004D; // "Regist new program" button
		public static final int txid_scmn_b_unregist_new_program = 0x7f09004E; // "Unregist new program" button
		
		//d dialog
		public static final int txid_scmn_d_regist_program_confirm = 0x7f09004A;
		public static final int txid_scmn_d_delet_the_chosen_program_from_program_list = 0x7f09004F;
		public static final int txid_scmn_d_regist_program_successed = 0x7f090058;
		
		// button
		public static final int txid_scmn_b_not_delete_the_chosen_program = 0x7f090051;
		public static final int txid_scmn_b_delete_the_chosen_program = 0x7f090050;
		
		public static final int txid_scmn_d_delete_program_successed = 0x7F090056;
		public static final int txid_scmn_d_adressbook_central_managed_or_restored_dest_reload_pls_wait = 0x7F09005C;
		
		public static final int txid_scmn_t_searchitem_faxnumber = 0x7F090093;

	}

	/**
	 * resource of raw
	 *
	 */
	public final static class raw {
		public static final int icon_setting_readable_06 = 0x7f060058;
		public static final int icon_setting_readable_05 = 0x7f060057;
		public static final int icon_setting_punch13 = 0x7f060055;
		public static final int icon_setting_punch14 = 0x7f060056;
		public static final int icon_value_filetype_04 = 0x7f060086;
		public static final int icon_value_readable_01 = 0x7f0600BD;
		public static final int icon_value_readable_02 = 0x7f0600BE;
		public static final int icon_value_readable_09 = 0x7f0600BF;
		public static final int icon_value_readable_10 = 0x7f0600C0;
		public static final int icon_value_resolution_fax01 = 0x7f0600C1;
		public static final int icon_value_resolution_fax02 = 0x7f0600C2;
		public static final int icon_value_resolution_fax03 = 0x7f0600C3;
		public static final int icon_value_originaltype_01 = 0x7f060088;
		public static final int icon_value_originaltype_02 = 0x7f060089;
		public static final int icon_value_originaltype_03 = 0x7f06008A;
		public static final int icon_value_originaltype_04 = 0x7f06008B;
		public static final int icon_value_originaltype_05 = 0x7f06008C;
		public static final int icon_value_originaltype_06 = 0x7f06008D;
		public static final int icon_value_originaltype_07 = 0x7f06008E;
		public static final int icon_value_originaltype_08 = 0x7f06008F;
		public static final int icon_value_originaltype_09 = 0x7f060090;
		public static final int icon_value_originaltype_10 = 0x7f060091;
		public static final int icon_value_originaltype_11 = 0x7f060092;
		public static final int com_icon_paperorient_outport = 0x7f060004;
		public static final int com_icon_paperorient_outland = 0x7f060003;
		public static final int icon_value_filetype_01 = 0x7f060083;
		public static final int icon_value_filetype_02 = 0x7f060084;
		public static final int icon_value_filetype_03 = 0x7f060085;
		public static final int icon_service_stored = 0x7f060050;
		public static final int icon_paperorient_orijinalport = 0x7f06002C;
		public static final int icon_paperorient_oriinalland = 0x7f06002B;
		public static final int icon_service_senddocconfirm = 0x7f06004E;
		public static final int icon_service_recieveresultdisp = 0x7f06004B;
		public static final int icon_service_recievesetconfirm = 0x7f06004C;
		public static final int icon_pict_stop_red = 0x7f060036;
		public static final int icon_service_sendresultdisp = 0x7f06004F;
		public static final int icon_paperorient_landlock = 0x7f060027;
		public static final int icon_paperorient_landlock1 = 0x7f060028;
		public static final int icon_paperorient_landlock2 = 0x7f060029;
		public static final int icon_paperorient_portlock = 0x7f060033;
		public static final int icon_paperorient_portlock1 = 0x7f060034;
		public static final int icon_paperorient_portlock2 = 0x7f060035;
		public static final int icon_paperorient_lock = 0x7f06002A;
		public static final int icon_paperorient_outland = 0x7f06002D;

		public static final int icon_paperorient_outland1 = 0x7f06002E;

		public static final int icon_paperorient_outland2 = 0x7f06002F;

		public static final int icon_paperorient_outport = 0x7f060030;
		public static final int icon_paperorient_outport1 = 0x7f060031;
		public static final int icon_paperorient_outport2 = 0x7f060032;

		public static final int icon_service_envedocprint = 0x7f060039;
		public static final int icon_service_fax = 0x7f06003A;
		public static final int icon_service_faxdocmanureceive = 0x7f06003C;
		public static final int icon_service_faxgroup = 0x7f06003D;
		public static final int icon_service_fcodebullboarddocprint = 0x7f06003E;
		public static final int icon_service_fcodebullboarddocregist = 0x7f06003F;
		public static final int icon_service_fcodeconfdocprint = 0x7f060040;
		public static final int icon_service_folder = 0x7f060041;
		public static final int icon_service_foldergroup = 0x7f060042;
		public static final int icon_service_iddocprint = 0x7f060043;
		public static final int icon_service_ifax = 0x7f060044;
		public static final int icon_service_ifaxgroup = 0x7f060045;
		public static final int icon_service_ipfax = 0x7f060046;
		public static final int icon_service_mail = 0x7f060047;
		public static final int icon_service_maildocmanureceive = 0x7f060048;
		public static final int icon_service_mailgroup = 0x7f060049;
		public static final int icon_service_pcfax = 0x7f06004A;
		public static final int icon_service_secure = 0x7f06004D;
		public static final int icon_service_storedocprint = 0x7f060051;

		public static final int icon_value_centering = 0x7f06007B;
		public static final int icon_value_color_01 = 0x7f06007C;
		public static final int icon_value_color_02 = 0x7f06007D;
		public static final int icon_value_color_03 = 0x7f06007E;
		public static final int icon_value_color_04 = 0x7f06007F;
		public static final int icon_value_color_05 = 0x7f060080;
		public static final int icon_value_color_06 = 0x7f060081;
		public static final int icon_value_doublecopy = 0x7f060082;
		public static final int icon_value_idcard = 0x7f060087;
		public static final int icon_value_paper_book01 = 0x7f060093;
		public static final int icon_value_paper_combine_land1in1 = 0x7f060094;
		public static final int icon_value_paper_combine_land2in1 = 0x7f060095;
		public static final int icon_value_paper_combine_land2in1re = 0x7f060096;
		public static final int icon_value_paper_combine_land4in1 = 0x7f060097;
		public static final int icon_value_paper_combine_land4in1n = 0x7f060098;
		public static final int icon_value_paper_combine_land4in1nre = 0x7f060099;
		public static final int icon_value_paper_combine_land4in1zre = 0x7f06009A;
		public static final int icon_value_paper_combine_land8in1 = 0x7f06009B;
		public static final int icon_value_paper_combine_land8in1n = 0x7f06009C;
		public static final int icon_value_paper_combine_land8in1nre = 0x7f06009D;
		public static final int icon_value_paper_combine_land8in1zre = 0x7f06009E;
		public static final int icon_value_paper_combine_por1in1 = 0x7f06009F;
		public static final int icon_value_paper_combine_por2in1 = 0x7f0600A0;
		public static final int icon_value_paper_combine_por2in1re = 0x7f0600A1;
		public static final int icon_value_paper_combine_por4in1 = 0x7f0600A2;
		public static final int icon_value_paper_combine_por4in1n = 0x7f0600A3;
		public static final int icon_value_paper_combine_por4in1nre = 0x7f0600A4;
		public static final int icon_value_paper_combine_por4in1zre = 0x7f0600A5;
		public static final int icon_value_paper_combine_por8in1 = 0x7f0600A6;
		public static final int icon_value_paper_combine_por8in1n = 0x7f0600A7;
		public static final int icon_value_paper_combine_por8in1nre = 0x7f0600A8;
		public static final int icon_value_paper_combine_por8in1zre = 0x7f0600A9;
		public static final int icon_value_paper_duplex01 = 0x7f0600AA;
		public static final int icon_value_paper_duplex02 = 0x7f0600AB;
		public static final int icon_value_paper_duplex03 = 0x7f0600AC;
		public static final int icon_value_punch01 = 0x7f0600AD;
		public static final int icon_value_punch02 = 0x7f0600AE;
		public static final int icon_value_punch03 = 0x7f0600AF;
		public static final int icon_value_punch04 = 0x7f0600B0;
		public static final int icon_value_punch05 = 0x7f0600B1;
		public static final int icon_value_punch06 = 0x7f0600B2;
		public static final int icon_value_punch07 = 0x7f0600B3;
		public static final int icon_value_punch08 = 0x7f0600B4;
		public static final int icon_value_punch09 = 0x7f0600B5;
		public static final int icon_value_punch10 = 0x7f0600B6;
		public static final int icon_value_punch11 = 0x7f0600B7;
		public static final int icon_value_punch12 = 0x7f0600B8;
		public static final int icon_value_punch13 = 0x7f0600B9;
		public static final int icon_value_punch14 = 0x7f0600BA;
		public static final int icon_value_punch15 = 0x7f0600BB;
		public static final int icon_value_punch16 = 0x7f0600BC;
		public static final int icon_value_sendtype_direct = 0x7f0600C4;
		public static final int icon_value_sendtype_memory = 0x7f0600C5;
		public static final int icon_value_sort01 = 0x7f0600C6;
		public static final int icon_value_sort02 = 0x7f0600C7;
		public static final int icon_value_sort03 = 0x7f0600C8;
		public static final int icon_value_staple01 = 0x7f0600C9;
		public static final int icon_value_staple02 = 0x7f0600CA;
		public static final int icon_value_staple03 = 0x7f0600CB;
		public static final int icon_value_staple04 = 0x7f0600CC;
		public static final int icon_value_staple05 = 0x7f0600CD;
		public static final int icon_value_staple06 = 0x7f0600CE;
		public static final int icon_value_staple07 = 0x7f0600CF;
		public static final int icon_value_staple08 = 0x7f0600D0;
		public static final int icon_value_staple09 = 0x7f0600D1;
		public static final int icon_value_staple10 = 0x7f0600D2;
		public static final int icon_value_staple11 = 0x7f0600D3;
		public static final int icon_value_staple12 = 0x7f0600D4;
		public static final int icon_value_staple13 = 0x7f0600D5;
		
		public final static int bt_start_w = 0x7F060002;
		public final static int bt_start_e = 0x7F060000;
		public final static int bt_start_n = 0x7F060001;

		//plurality tray icon
		public final static int com_icon_tray_base01 = 0x7f060005;
		public final static int com_icon_tray_base02 = 0x7f060006;
		public final static int com_icon_tray_base03 = 0x7f060007;
		public final static int com_icon_tray_base04 = 0x7f060008;
		public final static int com_icon_tray_base05 = 0x7f060009;
		public final static int com_icon_tray_bypass01 = 0x7f06000a;
		public final static int com_icon_tray_bypass02 = 0x7f06000b;
		public final static int com_icon_tray_bypass03 = 0x7f06000c;
		public final static int com_icon_tray_spaneer = 0x7f06000d;
		public final static int com_icon_tray_tandem01 = 0x7f06000e;
		public final static int com_icon_tray_tandem02 = 0x7f06000f;
		public final static int com_icon_tray_tandem03 = 0x7f060010;
		public final static int com_icon_tray_tandem04 = 0x7f060011;
		public final static int com_icon_tray_tandem05 = 0x7f060012;
		public final static int com_icon_tray_tandem06 = 0x7f060013;
		public final static int com_icon_tray_tandem07 = 0x7f060014;
		public final static int com_icon_tray_tandem08 = 0x7f060015;
		public final static int com_icon_tray_tandem09 = 0x7f060016;
		public final static int com_icon_tray_tandem10 = 0x7f060017;
		public final static int com_icon_tray_tandem11 = 0x7f060018;
		public final static int com_icon_tray_tandem12 = 0x7f060019;
		public final static int com_icon_tray_tandem13 = 0x7f06001a;
		public final static int com_icon_tray_tandem14 = 0x7f06001b;
		public final static int com_icon_tray_tandem15 = 0x7f06001c;
		public final static int com_icon_tray_tandem16 = 0x7f06001d;
		public final static int com_icon_tray_tandem17 = 0x7f06001e;
		public final static int com_icon_tray_tandem18 = 0x7f06001f;
		public final static int com_icon_tray_tandem19 = 0x7f060020;
		public final static int com_icon_tray_tandem20 = 0x7f060021;
		public final static int com_icon_tray_tandem21 = 0x7f060022;
		public final static int com_icon_tray_tandem22 = 0x7f060023;
		public final static int com_icon_tray_tandem23 = 0x7f060024;
		public final static int com_icon_tray_tandem24 = 0x7f060025;
		public final static int com_icon_tray_tandem25 = 0x7f060026;
		public final static int icon_tray_base01 = 0x7f060059;
		public final static int icon_tray_base02 = 0x7f06005a;
		public final static int icon_tray_base03 = 0x7f06005b;
		public final static int icon_tray_base04 = 0x7f06005c;
		public final static int icon_tray_base05 = 0x7f06005d;
		public final static int icon_tray_bypass01 = 0x7f06005e;
		public final static int icon_tray_bypass02 = 0x7f06005f;
		public final static int icon_tray_bypass03 = 0x7f060060;
		public final static int icon_tray_spaneer = 0x7f060061;
		public final static int icon_tray_tandem01 = 0x7f060062;
		public final static int icon_tray_tandem02 = 0x7f060063;
		public final static int icon_tray_tandem03 = 0x7f060064;
		public final static int icon_tray_tandem04 = 0x7f060065;
		public final static int icon_tray_tandem05 = 0x7f060066;
		public final static int icon_tray_tandem06 = 0x7f060067;
		public final static int icon_tray_tandem07 = 0x7f060068;
		public final static int icon_tray_tandem08 = 0x7f060069;
		public final static int icon_tray_tandem09 = 0x7f06006a;
		public final static int icon_tray_tandem10 = 0x7f06006b;
		public final static int icon_tray_tandem11 = 0x7f06006c;
		public final static int icon_tray_tandem12 = 0x7f06006d;
		public final static int icon_tray_tandem13 = 0x7f06006e; 
		public final static int icon_tray_tandem14 = 0x7f06006f;
		public final static int icon_tray_tandem15 = 0x7f060070;
		public final static int icon_tray_tandem16 = 0x7f060071;
		public final static int icon_tray_tandem17 = 0x7f060072;
		public final static int icon_tray_tandem18 = 0x7f060073;
		public final static int icon_tray_tandem19 = 0x7f060074;
		public final static int icon_tray_tandem20 = 0x7f060075;
		public final static int icon_tray_tandem21 = 0x7f060076;
		public final static int icon_tray_tandem22 = 0x7f060077;
		public final static int icon_tray_tandem23 = 0x7f060078;
		public final static int icon_tray_tandem24 = 0x7f060079;
		public final static int icon_tray_tandem25 = 0x7f06007a;
	}

}
