package com.valrorel.gfm_v3;

/**
 * Class for accessing an application's resources.
 */
public final class R {

    /**
     * Private constructor.
     */
    private R() {}


	/**
	 * Contains constants for app arrays.
	 */
    public static final class array {

    	/**
    	 * Private constructor.
    	 */
        private array() {}


        /**
         * Array which contains concentration channel abbreviation string, 
         * which differ depending on the application localization.
         */
        public static final int concentration_channel_str=0x7f030000;


        /**
         * Array which contains config string, 
         * which differ depending on the application localization.
         */
        public static final int config_channel_str=0x7f030001;


        /**
         * Array which contains config date format string, 
         * which differ depending on the application localization.
         */
        public static final int config_date_format_str=0x7f030002;


        /**
         * Array which contains config flow cfm string, 
         * which differ depending on the application localization.
         */
        public static final int config_flow_cfm_str=0x7f030003;


        /**
         * Array which contains config flow gph string, 
         * which differ depending on the application localization.
         */
        public static final int config_flow_gph_str=0x7f030004;


        /**
         * Array which contains config flow lpm string, 
         * which differ depending on the application localization.
         */
        public static final int config_flow_lpm_str=0x7f030005;


        /**
         * Array which contains config time format string, 
         * which differ depending on the application localization.
         */
        public static final int config_time_format_str=0x7f030006;


        /**
         * Array which contains config time string, 
         * which differ depending on the application localization.
         */
        public static final int config_time_str=0x7f030007;
    }


    /**
     * Contains color resource IDs, according to the style specifications.
     */
    public static final class color {

        /**
         * Private constructor.
         */
        private color() {}


        /**
         * Black color.
         */
        public static final int black=0x7f060021;


        /**
         * Green color.
         */
        public static final int green=0x7f06005c;


        /**
         * Background of the icon color.
         */
        public static final int ic_launcher_background=0x7f06005f;


        /**
         * Purple 200 color.
         */
        public static final int purple_200=0x7f0602f6;


        /**
         * Purple 500 color.
         */
        public static final int purple_500=0x7f0602f7;


        /**
         * Purple 700 color.
         */
        public static final int purple_700=0x7f0602f8;


        /**
         * Red color.
         */
        public static final int red=0x7f0602f9;


        /**
         * Teal 200 color.
         */
        public static final int teal_200=0x7f060306;


        /**
         * Teal 700 color.
         */
        public static final int teal_700=0x7f060307;


        /**
         * TV background color.
         */
        public static final int tv_background=0x7f06030a;


        /**
         * White color.
         */
        public static final int white=0x7f06030b;


        /**
         * Yellow color.
         */
        public static final int yellow=0x7f06030c;
    }


    /**
     * Contains drawable values as image files.
     */
    public static final class drawable {

        /**
         * Private constructor.
         */
        private drawable() {}


        /**
         * Archive icon.
         */
        public static final int archive_24px=0x7f090077;


        /**
         * Button gradient source.
         */
        public static final int button_gradient=0x7f090082;


        /**
         * Gradient 2 source.
         */
        public static final int gradient_2=0x7f090088;


        /**
         * Next icon.
         */
        public static final int ic__486348525_music_forward_front_next_arrow_80457=0x7f090089;


        /**
         * Previous icon.
         */
        public static final int ic__486348526_arrow_back_backwards_repeat_previous_80453=0x7f09008a;


        /**
         * Geo fence icon.
         */
        public static final int ic__639822_fence_geo_icon=0x7f09008b;


        /**
         * Bluetooth icon.
         */
        public static final int ic__879870_audio_bluetooth_icon=0x7f09008c;


        /**
         * Close icon.
         */
        public static final int ic_close_so_svgrepo_com=0x7f090090;


        /**
         * Launcher foreground icon.
         */
        public static final int ic_launcher_foreground=0x7f090092;


        /**
         * Custom application icon.
         */
        public static final int ic_my_icon=0x7f09009a;


        /**
         * Photo icon.
         */
        public static final int ic_photocamera_78932=0x7f09009b;


        /**
         * PDF icon.
         */
        public static final int ic_picture_as_pdf_24dp_1f1f1f_fill1_wght400_grad0_opsz24=0x7f09009c;


        /**
         * Start icon.
         */
        public static final int ic_play_arrow_24dp_fill1_wght400_grad0_opsz24=0x7f09009d;


        /**
         * QR code icon.
         */
        public static final int ic_qrcode_scan_icon_136286=0x7f09009e;


        /**
         * Reset icon.
         */
        public static final int ic_reset_undo_arrow_icon_149006=0x7f09009f;


        /**
         * Done icon.
         */
        public static final int ic_round_done_button_svgrepo_com=0x7f0900a0;


        /**
         * Save icon.
         */
        public static final int ic_save_78935=0x7f0900a1;


        /**
         * Settings icon.
         */
        public static final int ic_settings_24dp_5f6368_fill1_wght400_grad0_opsz24=0x7f0900a3;


        /**
         * Stop icon.
         */
        public static final int ic_stop_24dp_fill1_wght400_grad0_opsz24=0x7f0900a4;
    }


    /**
     * Contains id for button, text views and graphs.
     */
    public static final class id {

        /**
         * Private constructor.
         */
        private id() {}


        /**
         * ID for the special UI element on the main screen.
         */
        public static final int button28=0x7f0a0065;


        /**
         * ID for the button which opens the AOS screen.
         */
        public static final int buttonAOS=0x7f0a0066;


        /**
         * ID for the button which corresponds to the auto long measurement speed.
         */
        public static final int buttonAutoLong=0x7f0a0067;


        /**
         * ID for the button which corresponds to the auto short measurement speed.
         */
        public static final int buttonAutoShort=0x7f0a0068;


        /**
         * ID for the button which is used for a return operation on the calibration screen.
         */
        public static final int buttonBackCalibration=0x7f0a0069;


        /**
         * ID for the button which is used for a calibration operation on the main screen.
         */
        public static final int buttonCalibration=0x7f0a006a;


        /**
         * ID for the button which is used for a high calibration operation on the main screen.
         */
        public static final int buttonCalibrationHigh=0x7f0a006b;


        /**
         * ID for the button which is used for a high calibration process
         * relating to two-points calibration operation.
         */
        public static final int buttonCalibrationHighCommandHigh=0x7f0a006c;


        /**
         * ID for the button which is used for a low calibration operation on the main screen.
         */
        public static final int buttonCalibrationLow=0x7f0a006d;


        /**
         * ID for the button which is used for a low calibration process
         * relating to one-points calibration operation.
         */
        public static final int buttonCalibrationLowCommandLow=0x7f0a006e;


        /**
         * ID for the button which is used for a zero calibration process
         * relating to two-points calibration operation.
         */
        public static final int buttonCalibrationLowCommandZero=0x7f0a006f;


        /**
         * ID for the button which is used for an EPA automatic operation on the main screen.
         */
        public static final int buttonEPAAutomatic=0x7f0a0070;


        /**
         * ID for the button which conducts "go-to" operation to a GFM scales.
         */
        public static final int buttonGoToGfm=0x7f0a0071;


        /**
         * ID for the button which conducts "go-to" operation to a GFM scales settings.
         */
        public static final int buttonGoToGfmSettings=0x7f0a0072;


        /**
         * ID for the button which corresponds to a leak calibration value.
         */
        public static final int buttonLeakCalibration=0x7f0a0073;


        /**
         * ID for the button which opens the MOS screen.
         */
        public static final int buttonMOS=0x7f0a0074;


        /**
         * ID for the button which shows the next viewing data record.
         */
        public static final int buttonNextViewingData=0x7f0a0075;


        /**
         * ID for the button which is used to conduct photo automatic operation.
         */
        public static final int buttonPhotoAutomaticTwoStage=0x7f0a0077;


        /**
         * ID for the button which is used for an photo on the main screen;
         */
        public static final int buttonPhotoEPA=0x7f0a0078;


        /**
         * ID for the button which shows the previous viewing data record.
         */
        public static final int buttonPreviousViewingData=0x7f0a0079;


        /**
         * ID for the button which is used for a purge operation on the main screen.
         */
        public static final int buttonPurge=0x7f0a007a;


        /**
         * ID for the button which is used for a save check operation on the Check screen.
         */
        public static final int buttonSaveCheck=0x7f0a007b;


        /**
         * ID for the button which is used to scan photo module.
         */
        public static final int buttonScanAutomaticTwoStage=0x7f0a007c;


        /**
         * ID for the button which is used for an scan on the main screen.
         */
        public static final int buttonScanEPA=0x7f0a007d;


        /**
         * ID for the button which is used for an scan on the main screen.
         */
        public static final int buttonScanEPA2=0x7f0a007e;


        /**
         * ID for the button which is used for an start automatic two stage operation
         * on the main screen.
         */
        public static final int buttonStartAutomaticTwoStage=0x7f0a007f;


        /**
         * ID for the button which corresponds to a start blowdown operation.
         */
        public static final int buttonStartBlowdown=0x7f0a0080;


        /**
         * ID for the button which corresponds to a high calibration start operation.
         */
        public static final int buttonStartCalibrationHigh=0x7f0a0081;


        /**
         * ID for the button which corresponds to a low calibration start operation.
         */
        public static final int buttonStartCalibrationLow=0x7f0a0082;


        /**
         * ID for the button which is used for a start check operation on the Check screen.
         */
        public static final int buttonStartCheck=0x7f0a0083;


        /**
         * ID for the button which is used for an start on the main screen.
         */
        public static final int buttonStartEPA=0x7f0a0084;


        /**
         * ID for the button which is used for an start manual one stage operation
         * on the main screen.
         */
        public static final int buttonStartManualOneStage=0x7f0a0085;


        /**
         * ID for the button which is used for an stop automatic two stage operation
         * on the main screen.
         */
        public static final int buttonStopAutomaticTwoStage=0x7f0a0086;


        /**
         * ID for the button which corresponds to a stop blowdown operation.
         */
        public static final int buttonStopBlowdown=0x7f0a0087;


        /**
         * ID for the button which corresponds to a high calibration stop operation.
         */
        public static final int buttonStopCalibrationHigh=0x7f0a0088;


        /**
         * ID for the button which corresponds to a low calibration stop operation.
         */
        public static final int buttonStopCalibrationLow=0x7f0a0089;


        /**
         * ID for the button which is used for a stop check operation on the Check screen.
         */
        public static final int buttonStopCheck=0x7f0a008a;


        /**
         * ID for the button which is used for an stop on the main screen.
         */
        public static final int buttonStopEPA=0x7f0a008b;


        /**
         * ID for the button which is used for an stop manual one stage operation
         * on the main screen.
         */
        public static final int buttonStopManualOneStage=0x7f0a008c;


        /**
         * ID for the button which is used for an test manual operation on the main screen.
         */
        public static final int buttonTestManual=0x7f0a008d;


        /**
         * ID for the button which is used for a viewing data operation on the main screen.
         */
        public static final int buttonViewingData=0x7f0a008e;


        /**
         * ID for the button which is used for a write SD on the main screen.
         */
        public static final int buttonWriteSDAutomaticTwoStage=0x7f0a008f;


        /**
         * ID for the button which is used for a write SD on the main screen.
         */
        public static final int buttonWriteSDManualOneStage=0x7f0a0090;


        /**
         * ID for the button which is used for a write SD on the main screen.
         */
        public static final int buttonWriteSD_EPA=0x7f0a0091;


        /**
         * ID for the edit text view which displays calibration high value.
         */
        public static final int editTextCalibrationHigh=0x7f0a00db;


        /**
         * ID for the edit text view which displays calibration low value.
         */
        public static final int editTextCalibrationLow=0x7f0a00dc;


        /**
         * ID for the edit text view which displays the coefficient of the object.
         */
        public static final int editTextNumberDecimalCoefficient=0x7f0a00dd;


        /**
         * ID for the edit text view which displays the value of the density of the object.
         */
        public static final int editTextNumberDensity=0x7f0a00de;


        /**
         * ID for the edit text view which displays the name of the object.
         */
        public static final int editTextObjectName=0x7f0a00df;


        /**
         * ID for the edit text view which displays the name of the operator.
         */
        public static final int editTextOperatorName=0x7f0a00e0;


        /**
         * ID for the graph which contains leak automatic two stage data displayed.
         */
        public static final int graphLeakAutomaticTwoStage=0x7f0a0101;


        /**
         * ID for the graph which contains leak calibration high data displayed.
         */
        public static final int graphLeakCalibrationHigh=0x7f0a0102;


        /**
         * ID for the graph which contains leak calibration low data displayed.
         */
        public static final int graphLeakCalibrationLow=0x7f0a0103;


        /**
         * ID for the graph which contains leak check data displayed.
         */
        public static final int graphLeakCheck=0x7f0a0104;


        /**
         * ID for the graph which contains leak EPA data displayed.
         */
        public static final int graphLeakEPA=0x7f0a0105;


        /**
         * ID for the graph which contains leak manual one stage data displayed.
         */
        public static final int graphLeakManualOneStage=0x7f0a0106;


        /**
         * ID for the graph which contains speed of flow automatic two stage data displayed.
         */
        public static final int graphSpeedOfFlowAutomaticTwoStage=0x7f0a0107;


        /**
         * ID for the graph which contains speed of flow blowdown data displayed.
         */
        public static final int graphSpeedOfFlowBlowdown=0x7f0a0108;


        /**
         * ID for the graph which contains speed of flow EPA data displayed.
         */
        public static final int graphSpeedOfFlowEPA=0x7f0a0109;


        /**
         * ID for the graph which contains speed of flow manual one stage data displayed.
         */
        public static final int graphSpeedOfFlowManualOneStage=0x7f0a010a;


        /**
         * ID for the viewing data grid layout.
         */
        public static final int gridLayoutViewing=0x7f0a010c;


        /**
         * ID for the specified currently stored icon.
         */
        public static final int iconView=0x7f0a0118;


        /**
         * The image view.
         */
        public static final int imageView=0x7f0a011e;


        /**
         * The image view 2.
         */
        public static final int imageView2=0x7f0a011f;


        /**
         * The linear layout 2.
         */
        public static final int linearLayout2=0x7f0a0132;


        /**
         * The linear layout 3.
         */
        public static final int linearLayout3=0x7f0a0133;


        /**
         * The linear layout 4.
         */
        public static final int linearLayout4=0x7f0a0134;


        /**
         * The linear layout which contains automatic two stage components.
         */
        public static final int linearLayoutAutomaticTwoStage=0x7f0a0135;


        /**
         * The linear layout button 2 which contains automatic two stage components.
         */
        public static final int linearLayoutAutomaticTwoStage_1=0x7f0a0136;


        /**
         * The linear layout which contains blowdown button components.
         */
        public static final int linearLayoutBlowdown=0x7f0a0137;


        /**
         * The linear layout button which contains blowdown button components.
         */
        public static final int linearLayoutBlowdown_1=0x7f0a0138;


        /**
         * The linear layout which contains test manual button 2 components.
         */
        public static final int linearLayoutButtonsList=0x7f0a0139;


        /**
         * The linear layout which contains high-point calibration components.
         */
        public static final int linearLayoutCalibrationHigh=0x7f0a013a;


        /**
         * The linear layout button which contains high-point calibration components.
         */
        public static final int linearLayoutCalibrationHigh_1=0x7f0a013b;


        /**
         * The linear layout which contains low-point calibration components.
         */
        public static final int linearLayoutCalibrationLow=0x7f0a013c;


        /**
         * The linear layout button which contains low-point calibration components.
         */
        public static final int linearLayoutCalibrationLow_1=0x7f0a013d;


        /**
         * The linear layout which contains check button components.
         */
        public static final int linearLayoutCheck=0x7f0a013e;


        /**
         * The linear layout button which contains check button components.
         */
        public static final int linearLayoutCheck_1=0x7f0a013f;


        /**
         * The linear layout which contains EPA button components.
         */
        public static final int linearLayoutEPA=0x7f0a0140;


        /**
         * The linear layout button which contains EPA button components.
         */
        public static final int linearLayoutEPA_1=0x7f0a0141;


        /**
         * The linear layout which contains list components.
         */
        public static final int linearLayoutList1=0x7f0a0142;


        /**
         * The linear layout which contains manual one stage components.
         */
        public static final int linearLayoutManualOneStage=0x7f0a0143;


        /**
         * The linear layout button which contains manual one stage components.
         */
        public static final int linearLayoutManualOneStage_1=0x7f0a0144;


        /**
         * The linear layout which contains send and receive data button components.
         */
        public static final int linearLayoutSelectDevice=0x7f0a0145;


        /**
         * The linear layout which contains send and receive data button bottom components.
         */
        public static final int linearLayoutSelectDeviceBottom=0x7f0a0146;


        /**
         * The linear layout which contains settings components.
         */
        public static final int linearLayoutSettings=0x7f0a0147;


        /**
         * The linear layout which contains viewing data components.
         */
        public static final int linearLayoutViewingData_fragment=0x7f0a0148;


        /**
         * The list view 1.
         */
        public static final int listView1=0x7f0a014a;


        /**
         * The list view of the current directory.
         */
        public static final int listViewDir=0x7f0a014b;


        /**
         * The main layout.
         */
        public static final int mainLayout=0x7f0a014e;


        /**
         * The pager.
         */
        public static final int pager=0x7f0a01b2;


        /**
         * The progress bar.
         */
        public static final int progressBar1=0x7f0a01c1;


        /**
         * The progress bar 2.
         */
        public static final int progressBar2=0x7f0a01c2;


        /**
         * The radio button 1.
         */
        public static final int radioButton1=0x7f0a01c6;


        /**
         * The radio button 2.
         */
        public static final int radioButton2=0x7f0a01c7;


        /**
         * The radio button 3.
         */
        public static final int radioButton3=0x7f0a01c8;


        /**
         * The radio group 1.
         */
        public static final int radioGroup1=0x7f0a01c9;


        /**
         * ID for the viewing data scroll view.
         */
        public static final int scrollViewingData=0x7f0a01dd;


        /**
         * The spinner 1.
         */
        public static final int spinner1=0x7f0a01fd;


        /**
         * The spinner 2.
         */
        public static final int spinner2=0x7f0a01fe;


        /**
         * The spinner date.
         */
        public static final int spinnerDate=0x7f0a01ff;


        /**
         * The spinner time.
         */
        public static final int spinnerTime=0x7f0a0200;


        /**
         * The specified currently stored file name.
         */
        public static final int subtitle=0x7f0a0216;


        /**
         * The density mode switch.
         */
        public static final int switchDensityMode=0x7f0a0218;


        /**
         * The purge mode switch.
         */
        public static final int switchPurgeMode=0x7f0a0219;


        /**
         * The text view.
         */
        public static final int textView=0x7f0a022f;


        /**
         * The text view 2.
         */
        public static final int textView2=0x7f0a0230;


        /**
         * ID for the text view which displays asset location label in the viewing data.
         */
        public static final int textViewAssetLocationLabelViewingData=0x7f0a0231;


        /**
         * ID for the text view which displays asset location in the viewing data.
         */
        public static final int textViewAssetLocationViewingData=0x7f0a0232;


        /**
         * ID for the text view which displays average flow rate label in the viewing data.
         */
        public static final int textViewAverageFlowRateLabelViewingData=0x7f0a0233;


        /**
         * ID for the text view which displays average flow rate units in the viewing data.
         */
        public static final int textViewAverageFlowRateUnitsViewingData=0x7f0a0234;


        /**
         * ID for the text view which displays average flow rate in the viewing data.
         */
        public static final int textViewAverageFlowRateViewingData=0x7f0a0235;


        /**
         * ID for the text view which displays back average value in the EPA screen.
         */
        public static final int textViewAverageValueBackEPA=0x7f0a0236;


        /**
         * ID for the text view which displays back average value label in the EPA screen.
         */
        public static final int textViewAverageValueBackLabelEPA=0x7f0a0237;


        /**
         * ID for the text view which displays back average value label in the viewing data.
         */
        public static final int textViewAverageValueBackLabelViewingData=0x7f0a0238;


        /**
         * ID for the text view which displays back average value units in the EPA screen.
         */
        public static final int textViewAverageValueBackUnitsEPA=0x7f0a0239;


        /**
         * ID for the text view which displays back average value units 
         * label in the viewing data in the viewing data.
         */
        public static final int textViewAverageValueBackUnitsViewingData=0x7f0a023a;


        /**
         * ID for the text view which displays back average value in the viewing data.
         */
        public static final int textViewAverageValueBackViewingData=0x7f0a023b;


        /**
         * ID for the text view which displays first minute average value in the EPA screen.
         */
        public static final int textViewAverageValueFirstMinuteLeakEPA=0x7f0a023c;


        /**
         * ID for the text view which displays first minute average value 
         * label in the EPA screen.
         */
        public static final int textViewAverageValueFirstMinuteLeakLabelEPA=0x7f0a023d;


        /**
         * ID for the text view which displays first minute average value 
         * label in the viewing data.
         */
        public static final int textViewAverageValueFirstMinuteLeakLabelViewingData=0x7f0a023e;


        /**
         * ID for the text view which displays first minute average value units 
         * label in the EPA screen.
         */
        public static final int textViewAverageValueFirstMinuteLeakUnitsEPA=0x7f0a023f;


        /**
         * ID for the text view which displays first minute average value units 
         * label in the viewing data screen.
         */
        public static final int textViewAverageValueFirstMinuteLeakUnitsViewingData=0x7f0a0240;


        /**
         * ID for the text view which displays first minute average value 
         * in the viewing data.
         */
        public static final int textViewAverageValueFirstMinuteLeakViewingData=0x7f0a0241;


        /**
         * ID for the text view which displays average value in the EPA screen.
         */
        public static final int textViewAverageValueFlowEPA=0x7f0a0242;


        /**
         * ID for the text view which displays average value label 
         * in the EPA screen.
         */
        public static final int textViewAverageValueFlowLabelEPA=0x7f0a0243;


        /**
         * ID for the text view which displays average value units in the EPA screen.
         */
        public static final int textViewAverageValueFlowUnitsEPA=0x7f0a0244;


        /**
         * ID for the text view which displays second minute average value in the EPA screen.
         */
        public static final int textViewAverageValueSecondMinuteLeakEPA=0x7f0a0245;


        /**
         * ID for the text view which displays second minute average value label in the EPA screen.
         */
        public static final int textViewAverageValueSecondMinuteLeakLabelEPA=0x7f0a0246;


        /**
         * ID for the text view which displays second minute average value label in the viewing data.
         */
        public static final int textViewAverageValueSecondMinuteLeakLabelViewingData=0x7f0a0247;


        /**
         * ID for the text view which displays second minute average value units 
         * label in the EPA screen.
         */
        public static final int textViewAverageValueSecondMinuteLeakUnitsEPA=0x7f0a0248;


        /**
         * ID for the text view which displays second minute average value units label 
         * in the viewing data screen.
         */
        public static final int textViewAverageValueSecondMinuteLeakUnitsViewingData=0x7f0a0249;


        /**
         * ID for the text view which displays second minute average value 
         * in the viewing data.
         */
        public static final int textViewAverageValueSecondMinuteLeakViewingData=0x7f0a024a;


        /**
         * ID for the text view which displays third minute average value in the EPA screen.
         */
        public static final int textViewAverageValueThirdMinuteLeakEPA=0x7f0a024b;


        /**
         * ID for the text view which displays third minute average value label in the EPA screen.
         */
        public static final int textViewAverageValueThirdMinuteLeakLabelEPA=0x7f0a024c;


        /**
         * ID for the text view which displays third minute average value label 
         * in the viewing data.
         */
        public static final int textViewAverageValueThirdMinuteLeakLabelViewingData=0x7f0a024d;


        /**
         * ID for the text view which displays third minute average value units 
         * label in the EPA screen.
         */
        public static final int textViewAverageValueThirdMinuteLeakUnitsEPA=0x7f0a024e;


        /**
         * ID for the text view which displays third minute average value units label 
         * in the viewing data screen.
         */
        public static final int textViewAverageValueThirdMinuteLeakUnitsViewingData=0x7f0a024f;


        /**
         * ID for the text view which displays third minute average value 
         * in the viewing data.
         */
        public static final int textViewAverageValueThirdMinuteLeakViewingData=0x7f0a0250;


        /**
         * ID for the text view which displays three minute average leak value in the EPA screen.
         */
        public static final int textViewAverageValueThreeMinutesLeakEPA=0x7f0a0251;


        /**
         * ID for the text view which displays three minute average leak 
         * value label in the EPA screen.
         */
        public static final int textViewAverageValueThreeMinutesLeakLabelEPA=0x7f0a0252;


        /**
         * ID for the text view which displays three minute average leak 
         * value label in the viewing data.
         */
        public static final int textViewAverageValueThreeMinutesLeakLabelViewingData=0x7f0a0253;


        /**
         * ID for the text view which displays three minute average value units label 
         * in the EPA screen.
         */
        public static final int textViewAverageValueThreeMinutesLeakUnitsEPA=0x7f0a0254;


        /**
         * ID for the text view which displays three minute average value units label 
         * in the viewing data screen.
         */
        public static final int textViewAverageValueThreeMinutesLeakUnitsViewingData=0x7f0a0255;


        /**
         * ID for the text view which displays three minute average value 
         * in the viewing data.
         */
        public static final int textViewAverageValueThreeMinutesLeakViewingData=0x7f0a0256;


        /**
         * ID for the text view which displays barcode in the automatic two 
         * stage screen.
         */
        public static final int textViewBarcodeAutomaticTwoStage=0x7f0a0257;


        /**
         * ID for the text view which displays barcode in the EPA screen.
         */
        public static final int textViewBarcodeEPA=0x7f0a0258;


        /**
         * ID for the text view which displays barcode label in the automatic two 
         * stage screen.
         */
        public static final int textViewBarcodeLabelAutomaticTwoStage=0x7f0a0259;


        /**
         * ID for the text view which displays barcode label in the EPA screen.
         */
        public static final int textViewBarcodeLabelEPA=0x7f0a025a;


        /**
         * ID for the text view which displays barcode label in the manual one 
         * stage screen.
         */
        public static final int textViewBarcodeLabelManualOneStage=0x7f0a025b;


        /**
         * ID for the text view which displays barcode label in the viewing data.
         */
        public static final int textViewBarcodeLabelViewingData=0x7f0a025c;


        /**
         * ID for the text view which displays barcode in the manual one 
         * stage screen.
         */
        public static final int textViewBarcodeManualOneStage=0x7f0a025d;


        /**
         * ID for the text view which displays barcode in the viewing data.
         */
        public static final int textViewBarcodeViewingData=0x7f0a025e;


        /**
         * ID for the text view which displays the battery charge of the device.
         */
        public static final int textViewBatteryAutomaticTwoStage=0x7f0a025f;


        /**
         * ID for the text view which displays the battery charge of the device.
         */
        public static final int textViewBatteryBlowdown=0x7f0a0260;


        /**
         * ID for the text view which displays high-point calibration battery charge.
         */
        public static final int textViewBatteryCalibrationHigh=0x7f0a0261;


        /**
         * ID for the text view which displays low-point calibration battery charge.
         */
        public static final int textViewBatteryCalibrationLow=0x7f0a0262;


        /**
         * ID for the text view which displays the battery charge of the device.
         */
        public static final int textViewBatteryCheck=0x7f0a0263;


        /**
         * ID for the text view which displays the battery charge of the device.
         */
        public static final int textViewBatteryEPA=0x7f0a0264;


        /**
         * ID for the label which is placed near the descriptor about the battery charge.
         */
        public static final int textViewBatteryLabelAutomaticTwoStage=0x7f0a0265;


        /**
         * ID for the label which is placed near the descriptor about the battery charge.
         */
        public static final int textViewBatteryLabelBlowdown=0x7f0a0266;


        /**
         * ID for the text view which displays the high-point calibration battery 
         * charge label.
         */
        public static final int textViewBatteryLabelCalibrationHigh=0x7f0a0267;


        /**
         * ID for the text view which displays the low-point calibration 
         * battery charge label.
         */
        public static final int textViewBatteryLabelCalibrationLow=0x7f0a0268;


        /**
         * ID for the label which is placed near the descriptor about the battery charge 
         * for the Check screen.
         */
        public static final int textViewBatteryLabelCheck=0x7f0a0269;


        /**
         * ID for the label which is placed near the descriptor about the battery charge.
         */
        public static final int textViewBatteryLabelEPA=0x7f0a026a;


        /**
         * ID for the label which is placed near the descriptor about the battery charge.
         */
        public static final int textViewBatteryLabelManualOneStage=0x7f0a026b;


        /**
         * ID for the text view which displays the battery charge label in the viewing data.
         */
        public static final int textViewBatteryLabelViewingData=0x7f0a026c;


        /**
         * ID for the text view which displays the battery charge of the device.
         */
        public static final int textViewBatteryManualOneStage=0x7f0a026d;


        /**
         * ID for the label which is placed near the descriptor about the battery charge 
         * of the device.
         */
        public static final int textViewBatteryUnitsAutomaticTwoStage=0x7f0a026e;


        /**
         * ID for the text view which displays the battery charge units.
         */
        public static final int textViewBatteryUnitsBlowdown=0x7f0a026f;


        /**
         * ID for the high point calibration battery units label.
         */
        public static final int textViewBatteryUnitsCalibrationHigh=0x7f0a0270;


        /**
         * ID for the low point calibration battery units label.
         */
        public static final int textViewBatteryUnitsCalibrationLow=0x7f0a0271;


        /**
         * ID for the label which is placed near the descriptor about the battery charge 
         * for the Check screen.
         */
        public static final int textViewBatteryUnitsCheck=0x7f0a0272;


        /**
         * ID for the EPA battery units label.
         */
        public static final int textViewBatteryUnitsEPA=0x7f0a0273;


        /**
         * ID for the text view which displays the battery units label.
         */
        public static final int textViewBatteryUnitsManualOneStage=0x7f0a0274;


        /**
         * ID for the text view which displays the battery label units in the viewing data.
         */
        public static final int textViewBatteryUnitsViewingData=0x7f0a0275;


        /**
         * ID for the text view which displays the battery value in the viewing data.
         */
        public static final int textViewBatteryViewingData=0x7f0a0276;


        /**
         * ID for the text view which displays the leak during blowdown cycle.
         */
        public static final int textViewCH4LeakBlowdown=0x7f0a0277;


        /**
         * ID for the text view which displays CH4Leak units from blowdown.
         */
        public static final int textViewCH4LeakUnitsBlowdown=0x7f0a0278;


        /**
         * ID for the text view which displays comment label in the viewing data.
         */
        public static final int textViewCommentLabelViewingData2=0x7f0a0279;


        /**
         * ID for the text view which displays comment in the viewing data.
         */
        public static final int textViewCommentViewingData2=0x7f0a027a;


        /**
         * ID for the text view which displays date format string in the viewing data.
         */
        public static final int textViewDateFormat=0x7f0a027b;


        /**
         * ID for the text view which displays date label in the viewing data.
         */
        public static final int textViewDateLabelViewingData=0x7f0a027c;


        /**
         * ID for the text view which displays date in the viewing data.
         */
        public static final int textViewDateViewingData=0x7f0a027d;


        /**
         * ID for the text view which displays the difference between leak 
         * and back during high point Check.
         */
        public static final int textViewDifferenceLeakCheck=0x7f0a027e;


        /**
         * ID for the text view which displays the label of difference between leak and back
         * during high point Check.
         */
        public static final int textViewDifferenceLeakLabelCheck=0x7f0a027f;


        /**
         * ID for the text view which displays the units of difference 
         * between leak and back during high point Check.
         */
        public static final int textViewDifferenceLeakUnitsCheck=0x7f0a0280;


        /**
         * ID for the text view which displays the flow in the automatic two stage screen.
         */
        public static final int textViewFlowAutomaticTwoStage=0x7f0a0281;


        /**
         * ID for the text view which displays the flow average value 
         * in the automatic two stage screen.
         */
        public static final int textViewFlowAverageAutomaticTwoStage=0x7f0a0282;


        /**
         * ID for the text view which display the flow average 
         * in automatic two stage the screen.
         */
        public static final int textViewFlowAverageLabelAutomaticTwoStage=0x7f0a0283;


        /**
         * ID for the text view which displays the units of flow average 
         * in the automatic two stage screen.
         */
        public static final int textViewFlowAverageUnitsAutomaticTwoStage=0x7f0a0284;


        /**
         * ID for the text view which displays the flow in the EPA screen.
         */
        public static final int textViewFlowEPA=0x7f0a0285;


        /**
         * ID for the text view which display the flow 
         * in automatic two stage the screen.
         */
        public static final int textViewFlowLabelAutomaticTwoStage=0x7f0a0286;


        /**
         * ID for the text view which displays the flow label during blowdown cycle.
         */
        public static final int textViewFlowLabelBlowdown=0x7f0a0287;


        /**
         * ID for the text view which displays the flow label in the EPA screen.
         */
        public static final int textViewFlowLabelEPA=0x7f0a0288;


        /**
         * ID for the text view which displays the flow label 
         * in the manual one stage screen.
         */
        public static final int textViewFlowLabelManualOneStage=0x7f0a0289;


        /**
         * ID for the text view which displays the flow in the manual one stage screen.
         */
        public static final int textViewFlowManualOneStage=0x7f0a028a;


        /**
         * ID for the text view which displays the flow in the test manual screen.
         */
        public static final int textViewFlowTestManual=0x7f0a03a2;


        /**
         * ID for the text view which displays the units of flow 
         * in the automatic two stage screen.
         */
        public static final int textViewFlowUnitsAutomaticTwoStage=0x7f0a028b;


        /**
         * ID for the text view which displays the units of flow during blowdown cycle.
         */
        public static final int textViewFlowUnitsBlowdown=0x7f0a028c;


        /**
         * ID for the text view which displays the units of flow 
         * in the EPA screen.
         */
        public static final int textViewFlowUnitsEPA=0x7f0a028d;


        /**
         * ID for the text view which displays the units of flow 
         * in the manual one stage screen.
         */
        public static final int textViewFlowUnitsManualOneStage=0x7f0a028e;


        /**
         * ID for the text view which displays the flow units in the test manual screen.
         */
        public static final int textViewFlowUnitsTestManual=0x7f0a03a4;


        /**
         * ID for the text view which displays information about the fragments.
         */
        public static final int textViewInfo=0x7f0a028f;


        /**
         * ID for the text view which displays latitude 
         * in the automatic two stage screen.
         */
        public static final int textViewLatitudeAutomaticTwoStage=0x7f0a0290;


        /**
         * ID for the text view which displays latitude 
         * in the EPA screen.
         */
        public static final int textViewLatitudeEPA=0x7f0a0291;


        /**
         * ID for the text view which displays latitude label 
         * in the automatic two stage screen.
         */
        public static final int textViewLatitudeLabelAutomaticTwoStage=0x7f0a0292;


        /**
         * ID for the text view which displays latitude label 
         * in the EPA screen.
         */
        public static final int textViewLatitudeLabelEPA=0x7f0a0293;


        /**
         * ID for the text view which displays latitude label 
         * in the manual one stage screen.
         */
        public static final int textViewLatitudeLabelManualOneStage=0x7f0a0294;


        /**
         * ID for the text view which displays latitude label in the viewing data.
         */
        public static final int textViewLatitudeLabelViewingData=0x7f0a0295;


        /**
         * ID for the text view which displays latitude 
         * in the manual one stage screen.
         */
        public static final int textViewLatitudeManualOneStage=0x7f0a0296;


        /**
         * ID for the text view which displays latitude units 
         * in the automatic two stage screen.
         */
        public static final int textViewLatitudeUnitsAutomaticTwoStage=0x7f0a0297;


        /**
         * ID for the text view which displays latitude units 
         * in the EPA screen.
         */
        public static final int textViewLatitudeUnitsEPA=0x7f0a0298;


        /**
         * ID for the text view which displays latitude units 
         * in the manual one stage screen.
         */
        public static final int textViewLatitudeUnitsManualOneStage=0x7f0a0299;


        /**
         * ID for the text view which displays latitude units label in the viewing data.
         */
        public static final int textViewLatitudeUnitsViewingData=0x7f0a029a;


        /**
         * ID for the text view which displays latitude in the viewing data.
         */
        public static final int textViewLatitudeViewingData=0x7f0a029b;


        /**
         * ID for the text view which displays leak 1 in automatic two stage.
         */
        public static final int textViewLeak1AutomaticTwoStage=0x7f0a029c;


        /**
         * ID for the text view which displays leak 1 in EPA.
         */
        public static final int textViewLeak1EPA=0x7f0a029d;


        /**
         * ID for the text view which displays leak 1 label in automatic two stage.
         */
        public static final int textViewLeak1LabelAutomaticTwoStage=0x7f0a029e;


        /**
         * ID for the text view which displays leak 1 label in EPA.
         */
        public static final int textViewLeak1LabelEPA=0x7f0a029f;


        /**
         * ID for the text view which displays leak 1 label in manual one stage.
         */
        public static final int textViewLeak1LabelManualOneStage=0x7f0a02a0;


        /**
         * ID for the text view which displays leak 1 label in the viewing data.
         */
        public static final int textViewLeak1LabelViewingData=0x7f0a02a1;


        /**
         * ID for the text view which displays leak 1 label in the viewing data standard.
         */
        public static final int textViewLeak1LabelViewingDataStandard=0x7f0a02a2;


        /**
         * ID for the text view which displays leak 1 in manual one stage.
         */
        public static final int textViewLeak1ManualOneStage=0x7f0a02a3;


        /**
         * ID for the text view which displays standard leak value 1 
         * in automatic two stage.
         */
        public static final int textViewLeak1StandardAutomaticTwoStage=0x7f0a02a4;


        /**
         * ID for the text view which displays standard leak value 1 
         * in EPA.
         */
        public static final int textViewLeak1StandardEPA=0x7f0a02a5;


        /**
         * ID for the text view which displays standard leak value 1 label
         * in automatic two stage.
         */
        public static final int textViewLeak1StandardLabelAutomaticTwoStage=0x7f0a02a6;


        /**
         * ID for the text view which displays standard leak value 1 label 
         * in EPA.
         */
        public static final int textViewLeak1StandardLabelEPA=0x7f0a02a7;


        /**
         * ID for the text view which displays standard leak value 1 units 
         * in automatic two stage.
         */
        public static final int textViewLeak1StandardUnitsAutomaticTwoStage=0x7f0a02a8;


        /**
         * ID for the text view which displays standard leak value 1 units
         * in EPA.
         */
        public static final int textViewLeak1StandardUnitsEPA=0x7f0a02a9;


        /**
         * ID for the text view which displays leak 1 units 
         * in automatic two stage.
         */
        public static final int textViewLeak1UnitsAutomaticTwoStage=0x7f0a02aa;


        /**
         * ID for the text view which displays leak 1 units in EPA.
         */
        public static final int textViewLeak1UnitsEPA=0x7f0a02ab;


        /**
         * ID for the text view which displays leak 1 units 
         * in manual one stage.
         */
        public static final int textViewLeak1UnitsManualOneStage=0x7f0a02ac;


        /**
         * ID for the text view which displays leak 1 units 
         * in the viewing data.
         */
        public static final int textViewLeak1UnitsViewingData=0x7f0a02ad;


        /**
         * ID for the text view which displays leak 1 units 
         * in the viewing data standard.
         */
        public static final int textViewLeak1UnitsViewingDataStandard=0x7f0a02ae;


        /**
         * ID for the text view which displays leak 1 in the viewing data.
         */
        public static final int textViewLeak1ViewingData=0x7f0a02af;


        /**
         * ID for the text view which displays leak 1 in the viewing data standard.
         */
        public static final int textViewLeak1ViewingDataStandard=0x7f0a02b0;


        /**
         * ID for the text view which displays leak in automatic two stage.
         */
        public static final int textViewLeakAutomaticTwoStage=0x7f0a02b1;


        /**
         * ID for the text view which displays leak average value in automatic two stage.
         */
        public static final int textViewLeakAverageAutomaticTwoStage=0x7f0a02b2;


        /**
         * ID for the text view which displays leak average value label in automatic two stage.
         */
        public static final int textViewLeakAverageLabelAutomaticTwoStage=0x7f0a02b3;


        /**
         * ID for the text view which displays leak average value label 
         * in the viewing data.
         */
        public static final int textViewLeakAverageLabelViewingData=0x7f0a02b4;


        /**
         * ID for the text view which displays standard leak average value 
         * in automatic two stage.
         */
        public static final int textViewLeakAverageStandardAutomaticTwoStage=0x7f0a02b5;


        /**
         * ID for the text view which displays standard leak average value label
         * in automatic two stage.
         */
        public static final int textViewLeakAverageStandardLabelAutomaticTwoStage=0x7f0a02b6;


        /**
         * ID for the text view which displays standard leak average value label 
         * in the viewing data.
         */
        public static final int textViewLeakAverageStandardLabelViewingData=0x7f0a02b7;


        /**
         * ID for the text view which displays standard leak average value units 
         * in automatic two stage.
         */
        public static final int textViewLeakAverageStandardUnitsAutomaticTwoStage=0x7f0a02b8;


        /**
         * ID for the text view which displays standard leak average value units 
         * in the viewing data.
         */
        public static final int textViewLeakAverageStandardUnitsViewingData=0x7f0a02b9;


        /**
         * ID for the text view which displays standard leak average value 
         * in the viewing data.
         */
        public static final int textViewLeakAverageStandardViewingData=0x7f0a02ba;


        /**
         * ID for the text view which displays leak average value units 
         * in automatic two stage.
         */
        public static final int textViewLeakAverageUnitsAutomaticTwoStage=0x7f0a02bb;


        /**
         * ID for the text view which displays leak average value units 
         * in the viewing data.
         */
        public static final int textViewLeakAverageUnitsViewingData=0x7f0a02bc;


        /**
         * ID for the text view which displays leak average value 
         * in the viewing data.
         */
        public static final int textViewLeakAverageViewingData=0x7f0a02bd;


        /**
         * ID for the text view which displays high point calibration leak value.
         */
        public static final int textViewLeakCalibrationHigh=0x7f0a02be;


        /**
         * ID for the text view which displays low point calibration leak value.
         */
        public static final int textViewLeakCalibrationLow=0x7f0a02bf;


        /**
         * ID for the text view which displays leak in the Check screen.
         */
        public static final int textViewLeakCheck=0x7f0a02c0;


        /**
         * ID for the text view which displays leak in EPA.
         */
        public static final int textViewLeakEPA=0x7f0a02c1;


        /**
         * ID for the text view which displays leak label in automatic two stage.
         */
        public static final int textViewLeakLabelAutomaticTwoStage=0x7f0a02c2;


        /**
         * ID for the text view which displays high point calibration leak value label.
         */
        public static final int textViewLeakLabelCalibrationHigh=0x7f0a02c3;


        /**
         * ID for the text view which displays low point calibration leak value label.
         */
        public static final int textViewLeakLabelCalibrationLow=0x7f0a02c4;


        /**
         * ID for the text view which displays leak label in the Check screen.
         */
        public static final int textViewLeakLabelCheck=0x7f0a02c5;


        /**
         * ID for the text view which displays leak label in EPA.
         */
        public static final int textViewLeakLabelEPA=0x7f0a02c6;


        /**
         * ID for the text view which displays leak label in manual one stage.
         */
        public static final int textViewLeakLabelManualOneStage=0x7f0a02c7;


        /**
         * ID for the text view which displays leak in manual one stage.
         */
        public static final int textViewLeakManualOneStage=0x7f0a02c8;


        /**
         * ID for the text view which displays leak maximum value 
         * in automatic two stage.
         */
        public static final int textViewLeakMaxAutomaticTwoStage=0x7f0a02c9;


        /**
         * ID for the text view which displays leak maximum value label 
         * in automatic two stage.
         */
        public static final int textViewLeakMaxLabelAutomaticTwoStage=0x7f0a02ca;


        /**
         * ID for the text view which displays leak maximum value label 
         * in the viewing data.
         */
        public static final int textViewLeakMaxLabelViewingData=0x7f0a02cb;


        /**
         * ID for the text view which displays standard leak maximum value 
         * in automatic two stage.
         */
        public static final int textViewLeakMaxStandardAutomaticTwoStage=0x7f0a02cc;


        /**
         * ID for the text view which displays standard leak maximum value label
         * in automatic two stage.
         */
        public static final int textViewLeakMaxStandardLabelAutomaticTwoStage=0x7f0a02cd;


        /**
         * ID for the text view which displays standard leak maximum value label 
         * in the viewing data.
         */
        public static final int textViewLeakMaxStandardLabelViewingData=0x7f0a02ce;


        /**
         * ID for the text view which displays standard leak maximum value units 
         * in automatic two stage.
         */
        public static final int textViewLeakMaxStandardUnitsAutomaticTwoStage=0x7f0a02cf;


        /**
         * ID for the text view which displays standard leak maximum value units 
         * in the viewing data.
         */
        public static final int textViewLeakMaxStandardUnitsViewingData=0x7f0a02d0;


        /**
         * ID for the text view which displays standard leak maximum value 
         * in the viewing data.
         */
        public static final int textViewLeakMaxStandardViewingData=0x7f0a02d1;


        /**
         * ID for the text view which displays leak maximum value units 
         * in automatic two stage.
         */
        public static final int textViewLeakMaxUnitsAutomaticTwoStage=0x7f0a02d2;


        /**
         * ID for the text view which displays leak maximum value units 
         * in the viewing data.
         */
        public static final int textViewLeakMaxUnitsViewingData=0x7f0a02d3;


        /**
         * ID for the text view which displays leak maximum value 
         * in the viewing data.
         */
        public static final int textViewLeakMaxViewingData=0x7f0a02d4;


        /**
         * ID for the text view which displays leak minimum value 
         * in automatic two stage.
         */
        public static final int textViewLeakMinAutomaticTwoStage=0x7f0a02d5;


        /**
         * ID for the text view which displays leak minimum value label 
         * in automatic two stage.
         */
        public static final int textViewLeakMinLabelAutomaticTwoStage=0x7f0a02d6;


        /**
         * ID for the text view which displays leak minimum value label 
         * in the viewing data.
         */
        public static final int textViewLeakMinLabelViewingData=0x7f0a02d7;


        /**
         * ID for the text view which displays standard leak minimum value 
         * in automatic two stage.
         */
        public static final int textViewLeakMinStandardAutomaticTwoStage=0x7f0a02d8;


        /**
         * ID for the text view which displays standard leak minimum value label
         * in automatic two stage.
         */
        public static final int textViewLeakMinStandardLabelAutomaticTwoStage=0x7f0a02d9;


        /**
         * ID for the text view which displays standard leak minimum value label 
         * in the viewing data.
         */
        public static final int textViewLeakMinStandardLabelViewingData=0x7f0a02da;


        /**
         * ID for the text view which displays standard leak minimum value units 
         * in automatic two stage.
         */
        public static final int textViewLeakMinStandardUnitsAutomaticTwoStage=0x7f0a02db;


        /**
         * ID for the text view which displays standard leak minimum value units 
         * in the viewing data.
         */
        public static final int textViewLeakMinStandardUnitsViewingData=0x7f0a02dc;


        /**
         * ID for the text view which displays standard leak minimum value 
         * in the viewing data.
         */
        public static final int textViewLeakMinStandardViewingData=0x7f0a02dd;


        /**
         * ID for the text view which displays leak minimum value units 
         * in automatic two stage.
         */
        public static final int textViewLeakMinUnitsAutomaticTwoStage=0x7f0a02de;


        /**
         * ID for the text view which displays leak minimum value units 
         * in the viewing data.
         */
        public static final int textViewLeakMinUnitsViewingData=0x7f0a02df;


        /**
         * ID for the text view which displays leak minimum value.
         */
        public static final int textViewLeakMinViewingData=0x7f0a02e0;


        /**
         * ID for the text view which displays standard leak label in manual one stage.
         */
        public static final int textViewLeakStandardLabelManualOneStage=0x7f0a02e1;


        /**
         * ID for the text view which displays standard leak in manual one stage.
         */
        public static final int textViewLeakStandardManualOneStage=0x7f0a02e2;


        /**
         * ID for the text view which displays standard leak units in manual one stage.
         */
        public static final int textViewLeakStandardUnitsManualOneStage=0x7f0a02e3;


        /**
         * ID for the text view which displays leak units in automatic two stage.
         */
        public static final int textViewLeakUnitsAutomaticTwoStage=0x7f0a02e4;


        /**
         * ID for the text view which displays high point calibration leak value units.
         */
        public static final int textViewLeakUnitsCalibrationHigh=0x7f0a02e5;


        /**
         * ID for the text view which displays low point calibration leak value units.
         */
        public static final int textViewLeakUnitsCalibrationLow=0x7f0a02e6;


        /**
         * ID for the text view which displays leak units in the Check screen.
         */
        public static final int textViewLeakUnitsCheck=0x7f0a02e7;


        /**
         * ID for the text view which displays leak units in EPA.
         */
        public static final int textViewLeakUnitsEPA=0x7f0a02e8;


        /**
         * ID for the text view which displays the concentration in the test manual screen.
         */
        public static final int textViewLeakTestManual=0x7f0a03a3;


        /**
         * ID for the text view which displays leak units in manual one stage.
         */
        public static final int textViewLeakUnitsManualOneStage=0x7f0a02e9;


        /**
         * ID for the text view which displays list string.
         */
        public static final int textViewList=0x7f0a02ea;


        /**
         * ID for the descriptors list item.
         */
        public static final int textViewList1=0x7f0a02eb;


        /**
         * ID for the visualization list item.
         */
        public static final int textViewList15=0x7f0a02ec;


        /**
         * ID for the bluetooth FRAM list item.
         */
        public static final int textViewList3=0x7f0a02ed;


        /**
         * ID for the calibration list item.
         */
        public static final int textViewList33=0x7f0a02ee;


        /**
         * ID for the gasoline list item.
         */
        public static final int textViewList5=0x7f0a02ef;


        /**
         * ID for the GPS list item.
         */
        public static final int textViewList6=0x7f0a02f0;


        /**
         * ID for the photo list item.
         */
        public static final int textViewList7=0x7f0a02f1;


        /**
         * ID for the switching to units list item.
         */
        public static final int textViewList8=0x7f0a02f2;


        /**
         * ID for the viewing data list item.
         */
        public static final int textViewList9=0x7f0a02f3;


        /**
         * ID for the text view which displays longitude units in the viewing data.
         */
        public static final int textViewLongitideUnitsViewingData=0x7f0a02f4;


        /**
         * ID for the text view which displays longitude 
         * in the automatic two stage screen.
         */
        public static final int textViewLongitudeAutomaticTwoStage=0x7f0a02f5;


        /**
         * ID for the text view which displays longitude 
         * in the EPA screen.
         */
        public static final int textViewLongitudeEPA=0x7f0a02f6;


        /**
         * ID for the text view which displays longitude label 
         * in the automatic two stage screen.
         */
        public static final int textViewLongitudeLabelAutomaticTwoStage=0x7f0a02f7;


        /**
         * ID for the text view which displays longitude label 
         * in the EPA screen.
         */
        public static final int textViewLongitudeLabelEPA=0x7f0a02f8;


        /**
         * ID for the text view which displays longitude label 
         * in the manual one stage screen.
         */
        public static final int textViewLongitudeLabelManualOneStage=0x7f0a02f9;


        /**
         * ID for the text view which displays longitude label in the viewing data.
         */
        public static final int textViewLongitudeLabelViewingData=0x7f0a02fa;


        /**
         * ID for the text view which displays longitude 
         * in the manual one stage screen.
         */
        public static final int textViewLongitudeManualOneStage=0x7f0a02fb;


        /**
         * ID for the text view which displays longitude units 
         * in the automatic two stage screen.
         */
        public static final int textViewLongitudeUnitsAutomaticTwoStage=0x7f0a02fc;


        /**
         * ID for the text view which displays longitude units 
         * in the EPA screen.
         */
        public static final int textViewLongitudeUnitsEPA=0x7f0a02fd;


        /**
         * ID for the text view which displays longitude units 
         * in the manual one stage screen.
         */
        public static final int textViewLongitudeUnitsManualOneStage=0x7f0a02fe;


        /**
         * ID for the text view which displays longitude in the viewing data.
         */
        public static final int textViewLongitudeViewingData=0x7f0a02ff;


        /**
         * ID for the text view which displays measurement mode label in the viewing data.
         */
        public static final int textViewMeasurementModeLabelViewingData=0x7f0a0300;


        /**
         * ID for the text view which displays measurement mode 
         * in the viewing data.
         */
        public static final int textViewMeasurementModeViewingData=0x7f0a0301;


        /**
         * ID for the text view which displays measurement time in the manual one stage screen.
         */
        public static final int textViewMeasurementTime=0x7f0a0302;


        /**
         * ID for the text view which displays name of object in the settings.
         */
        public static final int textViewNameOfObject=0x7f0a0303;


        /**
         * ID for the text view which displays name of operator in the settings.
         */
        public static final int textViewNameOfOperator=0x7f0a0304;


        /**
         * ID for the text view which displays number label in the viewing data.
         */
        public static final int textViewNumberLabelViewingData2=0x7f0a0305;


        /**
         * ID for the text view which displays number 
         * in the viewing data.
         */
        public static final int textViewNumberViewingData2=0x7f0a0306;


        /**
         * ID for the text view which displays operator name label 
         * in the viewing data.
         */
        public static final int textViewOperatorNameLabelViewingData=0x7f0a0307;


        /**
         * ID for the text view which displays operator name 
         * in the viewing data.
         */
        public static final int textViewOperatorNameViewingData=0x7f0a0308;


        /**
         * ID for the text view which displays percentage in the EPA screen.
         */
        public static final int textViewPercentageEPA=0x7f0a0309;


        /**
         * ID for the text view which displays percentage label in the EPA screen.
         */
        public static final int textViewPercentageLabelEPA=0x7f0a030a;


        /**
         * ID for the text view which displays percentage label in the viewing data. 
         */
        public static final int textViewPercentageLabelViewingData=0x7f0a030b;


        /**
         * ID for the text view which displays percentage units in the EPA screen.
         */
        public static final int textViewPercentageUnitsEPA=0x7f0a030c;


        /**
         * ID for the text view which displays percentage units in the viewing data.
         */
        public static final int textViewPercentageUnitsViewingData=0x7f0a030d;


        /**
         * ID for the text view which displays percentage value in the viewing data.
         */
        public static final int textViewPercentageViewingData=0x7f0a030e;


        /**
         * ID for the text view which displays automatic one stage 
         * pressure in mmHg.
         */
        public static final int textViewPressureMmHgAutomaticOneStage=0x7f0a030f;


        /**
         * ID for the text view which displays high-point calibration 
         * pressure value in mmHg.
         */
        public static final int textViewPressureMmHgCalibrationHigh=0x7f0a0310;


        /**
         * ID for the text view which displays low-point calibration 
         * pressure value in mmHg.
         */
        public static final int textViewPressureMmHgCalibrationLow=0x7f0a0311;


        /**
         * ID for the text view which displays pressure value in mmHg.
         */
        public static final int textViewPressureMmHgCheck=0x7f0a0312;


        /**
         * ID for the text view which displays pressure value in mmHg in the EPA screen.
         */
        public static final int textViewPressureMmHgEPA=0x7f0a0313;


        /**
         * ID for the text view which displays pressure label in mmHg.
         */
        public static final int textViewPressureMmHgLabelAutomaticOneStage=0x7f0a0314;


        /**
         * ID for the text view which displays pressure label in mmHg in the high-point calibration.
         */
        public static final int textViewPressureMmHgLabelCalibrationHigh=0x7f0a0315;


        /**
         * ID for the text view which displays pressure label in mmHg in the low-point calibration.
         */
        public static final int textViewPressureMmHgLabelCalibrationLow=0x7f0a0316;


        /**
         * ID for the text view which displays pressure label in mmHg.
         */
        public static final int textViewPressureMmHgLabelCheck=0x7f0a0317;


        /**
         * ID for the text view which displays pressure label in mmHg in the EPA screen.
         */
        public static final int textViewPressureMmHgLabelEPA=0x7f0a0318;


        /**
         * ID for the text view which displays pressure label in mmHg in the manual one stage screen.
         */
        public static final int textViewPressureMmHgLabelManualOneStage=0x7f0a0319;


        /**
         * ID for the text view which displays pressure label in mmHg fot the Purge.
         */
        public static final int textViewPressureMmHgLabelPurge=0x7f0a031a;


        /**
         * ID for the text view which displays pressure label in mmHg fot the viewing data.
         */
        public static final int textViewPressureMmHgLabelViewingData=0x7f0a031b;


        /**
         * ID for the text view which displays pressure in mmHg in the manual one stage screen.
         */
        public static final int textViewPressureMmHgManualOneStage=0x7f0a031c;


        /**
         * ID for the text view which displays pressure in mmHg for the Purge.
         */
        public static final int textViewPressureMmHgPurge=0x7f0a031d;


        /**
         * ID for the text view which displays units of pressure in mmHg.
         */
        public static final int textViewPressureMmHgUnitsAutomaticOneStage=0x7f0a031e;


        /**
         * ID for the text view which displays units of pressure in 
         * mmHg in the high-point calibration.
         */
        public static final int textViewPressureMmHgUnitsCalibrationHigh=0x7f0a031f;


        /**
         * ID for the text view which displays units of pressure in 
         * mmHg in low-point calibration.
         */
        public static final int textViewPressureMmHgUnitsCalibrationLow=0x7f0a0320;


        /**
         * ID for the text view which displays units of pressure in mmHg.
         */
        public static final int textViewPressureMmHgUnitsCheck=0x7f0a0321;


        /**
         * ID for the text view which displays pressure units in EPA in mmHg.
         */
        public static final int textViewPressureMmHgUnitsEPA=0x7f0a0322;


        /**
         * ID for the text view which displays units of pressure in mmHg in manual one stage.
         */
        public static final int textViewPressureMmHgUnitsManualOneStage=0x7f0a0323;


        /**
         * ID for the text view which displays units of pressure in mmHg for the Purge.
         */
        public static final int textViewPressureMmHgUnitsPurge=0x7f0a0324;


        /**
         * ID for the text view which displays units of pressure in mmHg for the viewing data.
         */
        public static final int textViewPressureMmHgUnitsViewingData=0x7f0a0325;


        /**
         * ID for the text view which displays pressure in mmHg for the viewing data.
         */
        public static final int textViewPressureMmHgViewingData=0x7f0a0326;


        /**
         * ID for the text view which displays automatic one stage 
         * pressure in Pa.
         */
        public static final int textViewPressurePaAutomaticOneStage=0x7f0a0327;


        /**
         * ID for the text view which displays high-point calibration 
         * pressure value in Pa.
         */
        public static final int textViewPressurePaCalibrationHigh=0x7f0a0328;


        /**
         * ID for the text view which displays low-point calibration 
         * pressure value in Pa.
         */
        public static final int textViewPressurePaCalibrationLow=0x7f0a0329;


        /**
         * ID for the text view which displays pressure value in Pa.
         */
        public static final int textViewPressurePaCheck=0x7f0a032a;


        /**
         * ID for the text view which displays pressure value in Pa in the EPA screen.
         */
        public static final int textViewPressurePaEPA=0x7f0a032b;


        /**
         * ID for the text view which displays pressure label in Pa.
         */
        public static final int textViewPressurePaLabelAutomaticOneStage=0x7f0a032c;


        /**
         * ID for the text view which displays pressure label in Pa in the high-point calibration.
         */
        public static final int textViewPressurePaLabelCalibrationHigh=0x7f0a032d;


        /**
         * ID for the text view which displays pressure label in Pa in the low-point calibration.
         */
        public static final int textViewPressurePaLabelCalibrationLow=0x7f0a032e;


        /**
         * ID for the text view which displays pressure label in Pa.
         */
        public static final int textViewPressurePaLabelCheck=0x7f0a032f;


        /**
         * ID for the text view which displays pressure label in Pa in the EPA screen.
         */
        public static final int textViewPressurePaLabelEPA=0x7f0a0330;


        /**
         * ID for the text view which displays pressure label in Pa in the manual one stage screen.
         */
        public static final int textViewPressurePaLabelManualOneStage=0x7f0a0331;


        /**
         * ID for the text view which displays pressure label in Pa for the Purge.
         */
        public static final int textViewPressurePaLabelPurge=0x7f0a0332;


        /**
         * ID for the text view which displays pressure label in Pa for the viewing data.
         */
        public static final int textViewPressurePaLabelViewingData=0x7f0a0333;


        /**
         * ID for the text view which displays pressure in Pa in the manual one stage screen.
         */
        public static final int textViewPressurePaManualOneStage=0x7f0a0334;


        /**
         * ID for the text view which displays pressure in Pa for the Purge.
         */
        public static final int textViewPressurePaPurge=0x7f0a0335;


        /**
         * ID for the text view which displays units of pressure in Pa.
         */
        public static final int textViewPressurePaUnitsAutomaticOneStage=0x7f0a0336;


        /**
         * ID for the text view which displays units of pressure in 
         * Pa in the high-point calibration.
         */
        public static final int textViewPressurePaUnitsCalibrationHigh=0x7f0a0337;


        /**
         * ID for the text view which displays units of pressure in 
         * Pa in low-point calibration.
         */
        public static final int textViewPressurePaUnitsCalibrationLow=0x7f0a0338;


        /**
         * ID for the text view which displays units of pressure in Pa.
         */
        public static final int textViewPressurePaUnitsCheck=0x7f0a0339;


        /**
         * ID for the text view which displays pressure units in EPA in Pa.
         */
        public static final int textViewPressurePaUnitsEPA=0x7f0a033a;


        /**
         * ID for the text view which displays units of pressure in Pa in manual one stage.
         */
        public static final int textViewPressurePaUnitsManualOneStage=0x7f0a033b;


        /**
         * ID for the text view which displays units of pressure in Pa for the Purge.
         */
        public static final int textViewPressurePaUnitsPurge=0x7f0a033c;


        /**
         * ID for the text view which displays units of pressure in Pa for the viewing data.
         */
        public static final int textViewPressurePaUnitsViewingData=0x7f0a033d;


        /**
         * ID for the text view which displays pressure in Pa for the viewing data.
         */
        public static final int textViewPressurePaViewingData=0x7f0a033e;


        /**
         * ID for the text view which displays label concentration CH4 in the viewing data.
         */
        public static final int textViewRecalculatedConcentrationCH4_0BDouble1IzmLabelViewingData=0x7f0a033f;


        /**
         * ID for the text view which displays recalculated concentration CH4 units
         * in the viewing data.
         */
        public static final int textViewRecalculatedConcentrationCH4_0BDouble1IzmUnitsViewingData=0x7f0a0340;


        /**
         * ID for the text view which displays recalculated concentration CH4
         * in the viewing data.
         */
        public static final int textViewRecalculatedConcentrationCH4_0BDouble1IzmViewingData=0x7f0a0341;


        /**
         * ID for the text view which displays setting of coefficient of proportionality.
         */
        public static final int textViewSettingCoefficient=0x7f0a0342;


        /**
         * ID for the text view which displays setting of density in the settings.
         */
        public static final int textViewSettingDensity=0x7f0a0343;


        /**
         * ID for the text view which displays setting of maximum flow.
         */
        public static final int textViewSettingMaximumFlow=0x7f0a0344;


        /**
         * ID for the text view which displays setting of switch in the settings.
         */
        public static final int textViewSettingSwitch=0x7f0a0345;


        /**
         * ID for the text view which displays label speed of flow in the viewing data.
         */
        public static final int textViewSpeedOfFlow1IzmLabelViewingData=0x7f0a0346;


        /**
         * ID for the text view which displays speed of flow units in the viewing data.
         */
        public static final int textViewSpeedOfFlow1IzmUnitsViewingData=0x7f0a0347;


        /**
         * ID for the text view which displays speed of flow in the viewing data.
         */
        public static final int textViewSpeedOfFlow1IzmViewingData=0x7f0a0348;


        /**
         * ID for the text view which displays speed of flow during blowdown cycle.
         */
        public static final int textViewSpeedOfFlowBlowdown=0x7f0a0349;


        /**
         * ID for the text view which displays temperature in Celsius 
         * in Automatic one stage.
         */
        public static final int textViewTemperatureCelsiusAutomaticOneStage=0x7f0a034a;


        /**
         * ID for the text view which displays temperature in Celsius 
         * in high-point calibration.
         */
        public static final int textViewTemperatureCelsiusCalibrationHigh=0x7f0a034b;


        /**
         * ID for the text view which displays temperature value in 
         * Celsius in low-point calibration.
         */
        public static final int textViewTemperatureCelsiusCalibrationLow=0x7f0a034c;


        /**
         * ID for the text view which displays temperatuer value in Celsius.
         */
        public static final int textViewTemperatureCelsiusCheck=0x7f0a034d;


        /**
         * ID for the text view which displays temperatuer value in Celsius 
         * in the EPA screen.
         */
        public static final int textViewTemperatureCelsiusEPA=0x7f0a034e;


        /**
         * ID for the text view which displays label temperature 
         * in Celsius in Automatic one stage.
         */
        public static final int textViewTemperatureCelsiusLabelAutomaticOneStage=0x7f0a034f;


        /**
         * ID for the text view which displays label temperature in 
         * Celsius in high-point calibration.
         */
        public static final int textViewTemperatureCelsiusLabelCalibrationHigh=0x7f0a0350;


        /**
         * ID for the text view which displays label temperature in 
         * Celsius in low-point calibration.
         */
        public static final int textViewTemperatureCelsiusLabelCalibrationLow=0x7f0a0351;


        /**
         * ID for the text view which displays label temperatuer in Celsius.
         */
        public static final int textViewTemperatureCelsiusLabelCheck=0x7f0a0352;


        /**
         * ID for the text view which displays label temperatuer in Celsius 
         * in the EPA screen.
         */
        public static final int textViewTemperatureCelsiusLabelEPA=0x7f0a0353;


        /**
         * ID for the text view which displays label temperature in 
         * Celsius in the manual one stage screen.
         */
        public static final int textViewTemperatureCelsiusLabelManualOneStage=0x7f0a0354;


        /**
         * ID for the text view which displays label temperature in 
         * Celsius for the Purge.
         */
        public static final int textViewTemperatureCelsiusLabelPurge=0x7f0a0355;


        /**
         * ID for the text view which displays label temperature for the viewing data.
         */
        public static final int textViewTemperatureCelsiusLabelViewingData=0x7f0a0356;


        /**
         * ID for the text view which displays temperature in Celsius 
         * in the manual one stage screen.
         */
        public static final int textViewTemperatureCelsiusManualOneStage=0x7f0a0357;


        /**
         * ID for the text view which displays temperature in Celsius 
         * for the Purge.
         */
        public static final int textViewTemperatureCelsiusPurge=0x7f0a0358;


        /**
         * ID for the text view which displays units of temperature in Celsius 
         * in the Automatic one stage.
         */
        public static final int textViewTemperatureCelsiusUnitsAutomaticOneStage=0x7f0a0359;


        /**
         * ID for the text view which displays units of temperature in Celsius 
         * in high-point calibration.
         */
        public static final int textViewTemperatureCelsiusUnitsCalibrationHigh=0x7f0a035a;


        /**
         * ID for the text view which displays units of temperatuer Celsius 
         * in low-point calibration.
         */
        public static final int textViewTemperatureCelsiusUnitsCalibrationLow=0x7f0a035b;


        /**
         * ID for the text view which displays units of temperatuer Celsius.
         */
        public static final int textViewTemperatureCelsiusUnitsCheck=0x7f0a035c;


        /**
         * ID for the text view which displays units of temperatuer Celsius 
         * in the EPA screen.
         */
        public static final int textViewTemperatureCelsiusUnitsEPA=0x7f0a035d;


        /**
         * ID for the text view which displays units of temperatuer Celsius 
         * in the manual one stage screen.
         */
        public static final int textViewTemperatureCelsiusUnitsManualOneStage=0x7f0a035e;


        /**
         * ID for the text view which displays units of temperatuer Celsius 
         * for the Purge.
         */
        public static final int textViewTemperatureCelsiusUnitsPurge=0x7f0a035f;


        /**
         * ID for the text view which displays units of temperatuer Celsius 
         * for the viewing data.
         */
        public static final int textViewTemperatureCelsiusUnitsViewingData=0x7f0a0360;


        /**
         * ID for the text view which displays temperatuer in Celsius.
         */
        public static final int textViewTemperatureCelsiusViewingData=0x7f0a0361;


        /**
         * ID for the text view which displays temperatuer in Fahrenheit 
         * in Automatic one stage.
         */
        public static final int textViewTemperatureFahrenheitAutomaticOneStage=0x7f0a0362;


        /**
         * ID for the text view which displays temperature in Farenheit 
         * in high-point calibration.
         */
        public static final int textViewTemperatureFahrenheitCalibrationHigh=0x7f0a0363;


        /**
         * ID for the text view which displays temperature value in 
         * Fahrenheit in low-point calibration.
         */
        public static final int textViewTemperatureFahrenheitCalibrationLow=0x7f0a0364;


        /**
         * ID for the text view which displays temperatuer value in Fahrenheit.
         */
        public static final int textViewTemperatureFahrenheitCheck=0x7f0a0365;


        /**
         * ID for the text view which displays temperatuer value in Fahrenheit 
         * in the EPA screen.
         */
        public static final int textViewTemperatureFahrenheitEPA=0x7f0a0366;


        /**
         * ID for the text view which displays label temperature 
         * in Fahrenheit in Automatic one stage.
         */
        public static final int textViewTemperatureFahrenheitLabelAutomaticOneStage=0x7f0a0367;


        /**
         * ID for the text view which displays label temperature in 
         * Fahrenheit in high-point calibration.
         */
        public static final int textViewTemperatureFahrenheitLabelCalibrationHigh=0x7f0a0368;


        /**
         * ID for the text view which displays label temperature in
         * Fahrenheit in low-point calibration.
         */
        public static final int textViewTemperatureFahrenheitLabelCalibrationLow=0x7f0a0369;


        /**
         * ID for the text view which displays label temperatuer in Fahrenheit.
         */
        public static final int textViewTemperatureFahrenheitLabelCheck=0x7f0a036a;


        /**
         * ID for the text view which displays label temperatuer in Fahrenheit 
         * in the EPA screen.
         */
        public static final int textViewTemperatureFahrenheitLabelEPA=0x7f0a036b;


        /**
         * ID for the text view which displays label temperature in 
         * Fahrenheit in the manual one stage screen.
         */
        public static final int textViewTemperatureFahrenheitLabelManualOneStage=0x7f0a036c;


        /**
         * ID for the text view which displays label temperature in 
         * Fahrenheit for the Purge.
         */
        public static final int textViewTemperatureFahrenheitLabelPurge=0x7f0a036d;


        /**
         * ID for the text view which displays label temperature for the viewing data.
         */
        public static final int textViewTemperatureFahrenheitLabelViewingData=0x7f0a036e;


        /**
         * ID for the text view which displays temperature in Fahrenheit 
         * in the manual one stage screen.
         */
        public static final int textViewTemperatureFahrenheitManualOneStage=0x7f0a036f;


        /**
         * ID for the text view which displays temperature in Fahrenheit 
         * for the Purge.
         */
        public static final int textViewTemperatureFahrenheitPurge=0x7f0a0370;


        /**
         * ID for the text view which displays units of temperature in Fatrenheit 
         * in the Automatic one stage.
         */
        public static final int textViewTemperatureFahrenheitUnitsAutomaticOneStage=0x7f0a0371;


        /**
         * ID for the text view which displays units of temperature in Fahrenheit 
         * in high-point calibration.
         */
        public static final int textViewTemperatureFahrenheitUnitsCalibrationHigh=0x7f0a0372;


        /**
         * ID for the text view which displays units of temperatuer Fahrenheit 
         * in low-point calibration.
         */
        public static final int textViewTemperatureFahrenheitUnitsCalibrationLow=0x7f0a0373;


        /**
         * ID for the text view which displays units of temperatuer Fahrenheit.
         */
        public static final int textViewTemperatureFahrenheitUnitsCheck=0x7f0a0374;


        /**
         * ID for the text view which displays units of temperatuer Fahrenheit 
         * in the EPA screen.
         */
        public static final int textViewTemperatureFahrenheitUnitsEPA=0x7f0a0375;


        /**
         * ID for the text view which displays units of temperatuer Fahrenheit 
         * in the manual one stage screen.
         */
        public static final int textViewTemperatureFahrenheitUnitsManualOneStage=0x7f0a0376;


        /**
         * ID for the text view which displays units of temperatuer Fahrenheit
         * for the Purge.
         */
        public static final int textViewTemperatureFahrenheitUnitsPurge=0x7f0a0377;


        /**
         * ID for the text view which displays units of temperatuer Fahrenheit 
         * for the viewing data.
         */
        public static final int textViewTemperatureFahrenheitUnitsViewingData=0x7f0a0378;


        /**
         * ID for the text view which displays temperatuer in Fahrenheit.
         */
        public static final int textViewTemperatureFahrenheitViewingData=0x7f0a0379;


        /**
         * ID for the text view which displays time format string in the viewing data.
         */
        public static final int textViewTimeFormat=0x7f0a037a;


        /**
         * ID for the text view which displays time label in the viewing data.
         */
        public static final int textViewTimeLabelViewingData=0x7f0a037b;


        /**
         * ID for the text view which displays time passed in the Automatic one stage screen.
         */
        public static final int textViewTimePassedAutomaticOneStage=0x7f0a037c;


        /**
         * ID for the text view which displays time passed during blowdown cycle.
         */
        public static final int textViewTimePassedBlowdown=0x7f0a037d;


        /**
         * ID for the text view which displays calibration time passed 
         * in the high cycle.
         */
        public static final int textViewTimePassedCalibrationHigh=0x7f0a037e;


        /**
         * ID for the text view which displays calibration time passed 
         * in the low cycle.
         */
        public static final int textViewTimePassedCalibrationLow=0x7f0a037f;


        /**
         * ID for the text view which displays time passed in the EPA screen.
         */
        public static final int textViewTimePassedEPA=0x7f0a0380;


        /**
         * ID for the text view which displays time passed in the manual one stage screen.
         */
        public static final int textViewTimePassedManualOneStage=0x7f0a0381;


        /**
         * ID for the text view which displays time passed in the testings.
         */
        public static final int textViewTimePassedTest=0x7f0a0382;


        /**
         * ID for the text view which displays time in the viewing data screen.
         */
        public static final int textViewTimeViewingData=0x7f0a0383;


        /**
         * ID for the text view which displays units of the measurement.
         */
        public static final int textViewUnitsOfMeasurement=0x7f0a0384;


        /**
         * ID for the text view which is used to display LEL units after purge procedure.
         */
        public static final int textViewСH4LeakLabelBlowdown=0x7f0a0385;


        /**
         * ID for the specified currently stored file name.
         */
        public static final int title=0x7f0a0390;


        /**
         * ID for the text view which is used to display progress percentage member of the button.
         */
        public static final int tvProgressPercent1=0x7f0a039f;


        /**
         * ID for the text view which is used to display button progress text.
         */
        public static final int tvProgressTitle1=0x7f0a03a0;


        /**
         * ID for the text view which is used to display button progress text.
         */
        public static final int tvProgressTitle2=0x7f0a03a1;
    }


    /**
     * Contains layout values as parameters, according to the XML files.
     */
    public static final class layout {

        /**
         * Private constructor.
         */
        private layout() {}


        /**
         * Layout for the AOS_GFM activity.
         */
        public static final int activity_aos_gfm=0x7f0d001c;


        /**
         * Layout for the CalibrationActivity activity.
         */
        public static final int activity_calibration=0x7f0d001d;


        /**
         * Layout for the activity_calibration_high_gfm activity.
         */
        public static final int activity_calibration_high_gfm=0x7f0d001e;


        /**
         * Layout for the activity_calibration_low_gfm activity.
         */
        public static final int activity_calibration_low_gfm=0x7f0d001f;


        /**
         * Layout for the ChooseFileGFM activity.
         */
        public static final int activity_choose_file_gfm=0x7f0d0020;


        /**
         * Layout for the EPAAutomaticGFM activity.
         */
        public static final int activity_epa_automatic_gfm=0x7f0d0021;


        /**
         * Layout for the activity_global_settings activity.
         */
        public static final int activity_global_settings_gfm=0x7f0d0022;


        /**
         * Layout for the Launcher activity.
         */
        public static final int activity_launcher=0x7f0d0023;


        /**
         * Layout for the Main activity.
         */
        public static final int activity_main=0x7f0d0024;


        /**
         * Layout for the MenuGFM activity.
         */
        public static final int activity_menu_gfm=0x7f0d0025;


        /**
         * Layout for the MOS_GFM activity.
         */
        public static final int activity_mos_gfm=0x7f0d0026;


        /**
         * Layout for the PurgeActivity activity.
         */
        public static final int activity_purge_gfm=0x7f0d0027;


        /**
         * Layout for the settings activity.
         */
        public static final int activity_settings_gfm=0x7f0d0028;


        /**
         * Layout for the TestGFM activity.
         */
        public static final int activity_test_gfm=0x7f0d0029;


        /**
         * Layout for the TestManual activity.
         */
        public static final int activity_test_manual=0x7f0d002a;


        /**
         * Layout for the ViewerGFM activity.
         */
        public static final int activity_viewer_gfm=0x7f0d002b;


        /**
         * Layout for the AlertDialog.
         */
        public static final int dialog_progress=0x7f0d003c;


        /**
         * Layout for the AlertDialog2.
         */
        public static final int dialog_progress_2=0x7f0d003d;


        /**
         * Layout for the AlertDialogCalibration.
         */
        public static final int dialog_progress_calibration=0x7f0d003e;


        /**
         * Layout for the FragmentPage layout.
         */
        public static final int fragment_page=0x7f0d003f;


        /**
         * Layout for the mylist layout.
         */
        public static final int mylist=0x7f0d0073;
    }


    /**
     * Contains mipmaps values as path names to launcher files, according to the XML files.
     */
    public static final class mipmap {

        /**
         * Private constructor.
         */
        private mipmap() {}


        /**
         * Launcher icon source.
         */
        public static final int ic_launcher=0x7f0f0000;


        /**
         * Launcher round icon source.
         */
        public static final int ic_launcher_round=0x7f0f0001;
    }


    /**
     * Contains raw values.
     */
    public static final class raw {

        /**
         * Private constructor.
         */
        private raw() {}


        /**
         * Sound 2.
         */
        public static final int sound2=0x7f110000;
    }


    /**
     * Contains strings for app localization.
     */
    public static final class string {

        /**
         * Private constructor.
         */
        private string() {}


        /**
         * String which contains word "OFF".
         */
        public static final int OFF_str=0x7f120000;


        /**
         * Application name.
         */
        public static final int app_name=0x7f12001d;


        /**
         * String which contains word "Asset Location".
         */
        public static final int asset_location_str=0x7f120020;


        /**
         * String which contains word "AUTO LONG".
         */
        public static final int auto_long_str=0x7f120021;


        /**
         * String which contains word "AUTO SHORT".
         */
        public static final int auto_short_str=0x7f120022;


        /**
         * String which contains word "Automatic One Stage".
         */
        public static final int automatic_one_stage_str=0x7f120023;


        /**
         * String which contains word "AUTOMATIC PURGE".
         */
        public static final int automatic_purge_str=0x7f120024;


        /**
         * String which contains word "Average:".
         */
        public static final int average_value_back_str=0x7f120025;


        /**
         * String which contains word "Average 1:".
         */
        public static final int average_value_first_minute_leak_str=0x7f120026;


        /**
         * String which contains word "Average:".
         */
        public static final int average_value_flow_rate_str=0x7f120027;


        /**
         * String which contains word "Average 2:".
         */
        public static final int average_value_second_minute_leak_str=0x7f120028;


        /**
         * String which contains word "Average 3:".
         */
        public static final int average_value_third_minute_leak_str=0x7f120029;


        /**
         * String which contains word "Average 1-3:".
         */
        public static final int average_value_three_minute_leak_str=0x7f12002a;


        /**
         * String which contains word "Back:".
         */
        public static final int back_str=0x7f12002b;


        /**
         * String which contains word "CH<sub><sup><sup> 4 </sub></sub>/O<sub><sup><sup>2 </sub></sub>".
         */
        public static final int background_channel_pump_str=0x7f12002c;


        /**
         * String which contains word "Battery:".
         */
        public static final int battery_str=0x7f12002d;


        /**
         * String contains the message which is about the enabling bluetooth.
         */
        public static final int bluetooth_is_not_enabled=0x7f12002e;


        /**
         * String contains the message which is about the supporting bluetooth.
         */
        public static final int bluetooth_is_not_supported=0x7f12002f;


        /**
         * String which contains word "Go to GFM Scales".
         */
        public static final int button_go_to_gfm=0x7f120036;


        /**
         * String which contains word "High:".
         */
        public static final int calibration_high_str=0x7f120037;


        /**
         * String which contains word "Low:".
         */
        public static final int calibration_low_str=0x7f120038;


        /**
         * String which contains word "Calibration:".
         */
        public static final int calibration_str=0x7f120039;


        /**
         * String contains the message, that you cannot connect to the gfm twice.
         */
        public static final int cannot_connect_to_gfm_twice=0x7f12003a;


        /**
         * String which contains the word "Cannot send data!".
         */
        public static final int cannot_str=0x7f12003b;


        /**
         * String which contains abbreviation "CFM".
         */
        public static final int cfm_short_str=0x7f12003c;


        /**
         * String which contains abbreviation "CFM".
         */
        public static final int cfm_standard_short_str=0x7f12003d;


        /**
         * String which contains the word "CFM".
         */
        public static final int cfm_str=0x7f12003e;


        /**
         * String contains the message which is about the closing the bluetooth socket.
         */
        public static final int closing_the_bluetooth_socket=0x7f120043;


        /**
         * String which contains word "СH<sub><sup><sup> 4 </sub></sub> or  O<sub><sup><sup>2</sub></sub>:".
         */
        public static final int commentStr=0x7f120044;


        /**
         * String which contains word "СH<sub><sup><sup>4 </sub></sub> /O<sub><sup><sup>2 </sub></sub>:".
         */
        public static final int comment_str=0x7f120045;


        /**
         * String which contains the word "Concentration of Methane CH<sub><sup><sup>4</sub></sub>:".
         */
        public static final int concentration_ch4_str=0x7f120046;


        /**
         * String which contains the word "Concentration:".
         */
        public static final int concentration_str=0x7f120047;


        /**
         * String contains the message which is about the connection termination.
         */
        public static final int connection_terminated=0x7f120048;


        /**
         * String which contains the word "Flow (l/m):".
         */
        public static final int data10Str=0x7f120049;


        /**
         * String which contains the word "Temperature (\u00B0C):".
         */
        public static final int data11Str=0x7f12004a;


        /**
         * String which contains the word "Pressure (Pa):".
         */
        public static final int data12Str=0x7f12004b;


        /**
         * String which contains the word "Pressure (mmHg) :".
         */
        public static final int data13Str=0x7f12004c;


        /**
         * String which contains the word "CH<sub><sup><sup> 4 </sub></sub>:".
         */
        public static final int data1BlowdownStr=0x7f12004d;


        /**
         * String which contains the word "Time:".
         */
        public static final int data1Str=0x7f12004e;


        /**
         * String which contains the word "O<sub><sup><sup> 2 </sub></sub>:".
         */
        public static final int data2BlowdownStr=0x7f12004f;


        /**
         * String which contains the word "Norm:".
         */
        public static final int data2Str=0x7f120050;


        /**
         * String which contains the word "Unit Name:".
         */
        public static final int data3Str=0x7f120051;


        /**
         * String which contains the word "Test start-end:".
         */
        public static final int data4ManualOneStageStr=0x7f120052;


        /**
         * String which contains the word "100:".
         */
        public static final int data4Str=0x7f120053;


        /**
         * String which contains the word "Longitude:".
         */
        public static final int data5Str=0x7f120054;


        /**
         * String which contains the word "Latitude:".
         */
        public static final int data6Str=0x7f120055;


        /**
         * String which contains the word "Method Std.:".
         */
        public static final int data7Str=0x7f120056;


        /**
         * String which contains the word "Leak (%):".
         */
        public static final int data8Str=0x7f120057;


        /**
         * String which contains the word "Leak:".
         */
        public static final int data8StrStandard=0x7f120058;


        /**
         * String which contains the word "Flow (cfm):".
         */
        public static final int data9Str=0x7f120059;


        /**
         * String which contains the word ""Re-calculated" concentration CH<sub><sup><sup>4 </sub></sub>:".
         */
        public static final int dataConcentrationCH4_0BDouble1Izm=0x7f12005a;


        /**
         * String which contains the word ""Re-calculated" concentration CH<sub><sup><sup>4 </sub></sub> LEL:".
         */
        public static final int dataConcentrationCH4_2BDouble1Izm=0x7f12005b;


        /**
         * String which contains the word "Concentration O<sub><sup><sup>2 </sub></sub>:".
         */
        public static final int dataConcentrationO2_0BDouble1Izm=0x7f12005c;


        /**
         * String which contains the word "LOC O<sub><sup><sup>2 </sub></sub>:".
         */
        public static final int dataConcentrationO2_2BDouble1Izm=0x7f12005d;


        /**
         * String which contains the word ""Re-calculated" concentration CH<sub><sup><sup>4 </sub></sub> :".
         */
        public static final int dataRecalculatedConcentrationCH4_0BDouble1Izm=0x7f12005e;


        /**
         * String which contains the word "Gas Input Concentration:".
         */
        public static final int dataRecalculatedConcentrationCH4_0BDouble1IzmStandard=0x7f12005f;


        /**
         * String which contains the word ""Checked" concentration CH<sub><sup><sup>4 </sub></sub> LEL:".
         */
        public static final int dataRecalculatedConcentrationCH4_2BDouble1Izm=0x7f120060;


        /**
         * String which contains the word "Flow:".
         */
        public static final int dataSpeedOfFlow1Izm=0x7f120061;


        /**
         * String which contains the word "Concentration".
         */
        public static final int data_concentration_str=0x7f120062;


        /**
         * String contains the message which is about the data saved.
         */
        public static final int data_saved_str=0x7f120063;


        /**
         * String which contains the word "Date:".
         */
        public static final int dateStr=0x7f120064;


        /**
         * String which contains the config date format.
         */
        public static final int date_format_str=0x7f120065;


        /**
         * String which contains the word "degrees".
         */
        public static final int degrees_str=0x7f120067;


        /**
         * String which contains the word "Back:".
         */
        public static final int difference_back_str=0x7f120068;


        /**
         * String which contains the word "Difference:".
         */
        public static final int difference_leak_str=0x7f120069;


        /**
         * String which contains the word "Enter the name of the object:".
         */
        public static final int enter_object_name_str=0x7f12006a;


        /**
         * String which contains the word "Enter the operator name:".
         */
        public static final int enter_operator_name_str=0x7f12006b;


        /**
         * String which contains the word "EPA Automatic".
         */
        public static final int epa_automatic_str=0x7f12006c;


        /**
         * String contains the message which is about the error.
         */
        public static final int error_str=0x7f12006f;


        /**
         * String contains the message, that you need to first stop the program.
         */
        public static final int first_stop_the_previously_running_process_str=0x7f120073;


        /**
         * String which contains the word "Flow Rate Avg:".
         */
        public static final int flow_rate_avg_str=0x7f120074;


        /**
         * String which contains the word "Flow".
         */
        public static final int flow_str=0x7f120075;


        /**
         * String contains a message that an operator name need to be entered.
         */
        public static final int full_name_of_the_operator_str=0x7f120076;


        /**
         * String which contains the word "Global Settings:".
         */
        public static final int global_settings_gfm_str=0x7f120077;


        /**
         * String which contains abbreviation "GPH".
         */
        public static final int gph_short_str=0x7f120078;


        /**
         * String which contains abbreviation "GPH".
         */
        public static final int gph_standard_short_str=0x7f120079;


        /**
         * String which contains the word "GPH".
         */
        public static final int gph_str=0x7f12007a;


        /**
         * String contains the message which is about the initialization.
         */
        public static final int initialization_str=0x7f12007d;


        /**
         * String which contains the word "Latitude".
         */
        public static final int latitude_str=0x7f12007f;


        /**
         * String which contains the word "Leak Avg Standard:".
         */
        public static final int leak_avg_standard_str=0x7f120080;


        /**
         * String which contains the word "Leak Avg:".
         */
        public static final int leak_avg_str=0x7f120081;


        /**
         * String which contains the word "Leak Max Standard:".
         */
        public static final int leak_max_standard_str=0x7f120082;


        /**
         * String which contains the word "Leak Max:".
         */
        public static final int leak_max_str=0x7f120083;


        /**
         * String which contains the word "Leak Min Standard:".
         */
        public static final int leak_min_standard_str=0x7f120084;


        /**
         * String which contains the word "Leak Min:".
         */
        public static final int leak_min_str=0x7f120085;


        /**
         * String which contains the word "Leak".
         */
        public static final int leak_str=0x7f120086;


        /**
         * String which contains the word "Longitude".
         */
        public static final int longitude_str=0x7f120090;


        /**
         * String which contains abbreviation "LPM".
         */
        public static final int lpm_short_str=0x7f120091;


        /**
         * String which contains abbreviation "LPM".
         */
        public static final int lpm_standard_short_str=0x7f120092;


        /**
         * String which contains the word "LPM".
         */
        public static final int lpm_str=0x7f120093;


        /**
         * String which contains the word "Make a barcode scan".
         */
        public static final int make_a_barcode_scan_str=0x7f1200a4;


        /**
         * String which contains the word "Manual One Stage".
         */
        public static final int manual_one_stage_str=0x7f1200a5;


        /**
         * String which contains the word "Measurement Time:".
         */
        public static final int measurement_time_str=0x7f1200bc;


        /**
         * String which contains the word "Measuring Channels/Pump:".
         */
        public static final int measuring_channel_pump_str=0x7f1200bd;


        /**
         * String which contains the word "Menu".
         */
        public static final int menu_str=0x7f1200be;


        /**
         * String which contains the word "Name of the object:".
         */
        public static final int name_of_object_str=0x7f1200fd;


        /**
         * String which contains the word "Pressure (mmHg)".
         */
        public static final int name_of_pressure_mmhg_str=0x7f1200fe;


        /**
         * String which contains the word "Pressure (Pa)".
         */
        public static final int name_of_pressure_pa_str=0x7f1200ff;


        /**
         * String which contains the word "Temperature (\u00B0 C):".
         */
        public static final int name_of_temperature_celsius_str=0x7f120100;


        /**
         * String which contains the word "Temperature (°F):".
         */
        public static final int name_of_temperature_fahrenheit_str=0x7f120101;


        /**
         * String which contains the word "Next".
         */
        public static final int next_str=0x7f120102;


        /**
         * String contains the message which is about the lack of access.
         */
        public static final int no_access=0x7f120103;


        /**
         * String which contains no name of connected device.
         */
        public static final int no_connection_check_the_bluetooth_device_you_want_to_connect_to=0x7f120104;


        /**
         * String which contains no results.
         */
        public static final int no_results=0x7f120105;


        /**
         * String which contains the word "СH<sub><sup><sup>4 </sub></sub> or  O<sub><sup><sup>2</sub></sub>:".
         */
        public static final int numberStr=0x7f120106;


        /**
         * String which contains word "OFF".
         */
        public static final int off_str=0x7f120107;


        /**
         * String which contains word "ON".
         */
        public static final int on_str=0x7f120108;


        /**
         * String which contains the word "Operator name".
         */
        public static final int operator_name_str=0x7f120109;


        /**
         * String which contains the percent.
         */
        public static final int percent=0x7f12010f;


        /**
         * String which contains word "0%".
         */
        public static final int percent_0=0x7f120110;


        /**
         * String which contains the percent done message.
         */
        public static final int percent_done_str=0x7f120111;


        /**
         * String which contains the percentage label.
         */
        public static final int percentage_str=0x7f120112;


        /**
         * String which contains the word "Photo".
         */
        public static final int photo_str=0x7f120113;


        /**
         * String contains a message that enter valid value for object coefficient.
         */
        public static final int pleaseEnterValidValueCoefficient=0x7f120114;


        /**
         * String contains a message that enter valid value for object density.
         */
        public static final int pleaseEnterValidValueDensity=0x7f120115;


        /**
         * String contains a message that enter valid name of object was not performed.
         */
        public static final int please_enter_valid_name_of_object_str=0x7f120116;


        /**
         * String contains a message that enter valid name of operator was not performed.
         */
        public static final int please_enter_valid_name_of_operator_str=0x7f120117;


        /**
         * String which contains the word "Previous".
         */
        public static final int previous_str=0x7f120118;


        /**
         * String which contains the word "PURGE".
         */
        public static final int purge_str=0x7f120119;


        /**
         * String which contains the word "Save:".
         */
        public static final int save_str=0x7f12011a;


        /**
         * String which contains the word "scan:".
         */
        public static final int scanStr=0x7f12011b;


        /**
         * String which contains the word "Scan".
         */
        public static final int scan_str=0x7f12011c;


        /**
         * String contains the message which allows you to select a gfm device.
         */
        public static final int select_a_gfm_device=0x7f120121;


        /**
         * String which contains the word "Select Channel".
         */
        public static final int select_channel_str=0x7f120122;


        /**
         * String which contains the word "Select gaz concentration:".
         */
        public static final int select_gaz_concentration_str=0x7f120123;


        /**
         * String which contains the word "Select Zero or Concentration:".
         */
        public static final int select_high_low_str=0x7f120124;


        /**
         * String which contains the word "Set High:".
         */
        public static final int set_high_str=0x7f120125;


        /**
         * String which contains the word "Set Low:".
         */
        public static final int set_low_str=0x7f120126;


        /**
         * String which contains the center indent "Coefficient of proportionality is:".
         */
        public static final int setting_coefficient=0x7f120127;


        /**
         * String which contains the center indent"Density is:".
         */
        public static final int setting_density=0x7f120128;


        /**
         * String which contains the center indent "Set Maximum Flow:".
         */
        public static final int setting_maximum_flow_str=0x7f120129;


        /**
         * String which contains the center indent "Cylinder is:".
         */
        public static final int setting_switch=0x7f12012a;


        /**
         * String which contains the center indent "Settings".
         */
        public static final int settings_str=0x7f12012b;


        /**
         * String which contains the point indent "Standard Leak:".
         */
        public static final int standard_leak=0x7f12012e;


        /**
         * String which contains the word "START".
         */
        public static final int start_str=0x7f12012f;


        /**
         * String contains a message that you need to stop the process.
         */
        public static final int stop_process_message_str=0x7f120131;


        /**
         * String which contains the english word "STOP".
         */
        public static final int stop_str=0x7f120132;


        /**
         * String which contains the word "Take a photo:".
         */
        public static final int take_a_photo_str=0x7f120133;


        /**
         * String which contains the word "TEST".
         */
        public static final int test_str=0x7f120134;


        /**
         * String which contains the word "Time:".
         */
        public static final int timeStr=0x7f120135;


        /**
         * String which contains the config time format.
         */
        public static final int time_format_str=0x7f120136;


        /**
         * String which contains the word "Type of mesuaring:".
         */
        public static final int typeOfMesuaringStr=0x7f120137;


        /**
         * String which contains the word "Units of measurement".
         */
        public static final int units_of_measurement_str=0x7f120138;


        /**
         * String which contains the english word "mmHg".
         */
        public static final int units_of_pressure_mmhg_str=0x7f120139;


        /**
         * String which contains the english word "Pa".
         */
        public static final int units_of_pressure_pa_str=0x7f12013a;


        /**
         * String which contains the english word "°C".
         */
        public static final int units_of_temperature_celsius_str=0x7f12013b;


        /**
         * String which contains the english word "°F".
         */
        public static final int units_of_temperature_fahrenheit_str=0x7f12013c;


        /**
         * String which contains the word "Viewing Data".
         */
        public static final int viewing_data_str=0x7f12013d;


        /**
         * String which contains zero.
         */
        public static final int zero_str=0x7f12013e;
    }


    /**
     * Contains themes values according to the style specifications.
     */
    public static final class style {

        /**
         * Private constructor.
         */
        private style() {}


        /**
         * Theme for the application.
         */
        public static final int Theme_GFM_v3=0x7f13022c;


        /**
         * Theme for the launcher.
         */
        public static final int Theme_Launcher=0x7f13022d;
    }


    /**
     * Contains xml values according to the style specifications.
     */
    public static final class xml {

        /**
         * Private constructor.
         */
        private xml() {}


        /**
         * String path to file paths.
         */
        public static final int file_path=0x7f150000;


        /**
         * Network security config.
         */
        public static final int network_security_config=0x7f150001;
    }
}
