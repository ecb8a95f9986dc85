package com.melretor.cnccontrol;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int background = 0x7f05001d;

    public static int black = 0x7f050022;

    public static int danger = 0x7f05003c;

    public static int on_primary = 0x7f0502fd;

    public static int on_surface = 0x7f0502fe;

    public static int on_surface_variant = 0x7f0502ff;

    public static int primary = 0x7f050300;

    public static int primary_container = 0x7f050301;

    public static int primary_dark = 0x7f050302;

    public static int scanner_overlay = 0x7f05030d;

    public static int secondary = 0x7f05030e;

    public static int secondary_container = 0x7f05030f;

    public static int success = 0x7f050314;

    public static int surface = 0x7f050315;

    public static int surface_variant = 0x7f050316;

    public static int warning = 0x7f05031f;

    public static int white = 0x7f050320;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_add = 0x7f07009b;

    public static int ic_admin_about = 0x7f07009c;

    public static int ic_admin_cloud = 0x7f07009d;

    public static int ic_admin_machine = 0x7f07009e;

    public static int ic_admin_part = 0x7f07009f;

    public static int ic_admin_security = 0x7f0700a0;

    public static int ic_admin_tool = 0x7f0700a1;

    public static int ic_admin_users = 0x7f0700a2;

    public static int ic_arrow_back = 0x7f0700a3;

    public static int ic_chat = 0x7f0700ab;

    public static int ic_chat_send = 0x7f0700ac;

    public static int ic_close = 0x7f0700af;

    public static int ic_keyboard = 0x7f0700b0;

    public static int ic_launcher_foreground = 0x7f0700b2;

    public static int ic_logout = 0x7f0700b3;

    public static int ic_manager_refresh = 0x7f0700b7;

    public static int ic_manager_share = 0x7f0700b8;

    public static int ic_owner_report = 0x7f0700bd;

    public static int ic_person = 0x7f0700be;

    public static int ic_qr = 0x7f0700bf;

    public static int ic_scan = 0x7f0700c0;

    public static int ic_sync = 0x7f0700c2;

    public static int ic_torch = 0x7f0700c3;

    public static int scanner_bottom_scrim = 0x7f07010d;

    public static int scanner_overlay_dim = 0x7f07010e;

    public static int scanner_scan_frame = 0x7f07010f;

    public static int scanner_top_scrim = 0x7f070110;
  }

  public static final class id {
    private id() {}

    public static int aboutCloudUrl = 0x7f08000e;

    public static int aboutDevice = 0x7f08000f;

    public static int aboutLastSync = 0x7f080010;

    public static int aboutPackage = 0x7f080011;

    public static int aboutPrivacyButton = 0x7f080012;

    public static int aboutRoot = 0x7f080013;

    public static int aboutSupportEmail = 0x7f080014;

    public static int aboutTitle = 0x7f080015;

    public static int aboutVersion = 0x7f080016;

    public static int action_chat = 0x7f080040;

    public static int action_logout = 0x7f080045;

    public static int action_sync = 0x7f08004b;

    public static int addMachineFab = 0x7f080050;

    public static int addOperationFab = 0x7f080051;

    public static int addPartFab = 0x7f080052;

    public static int addToolFab = 0x7f080053;

    public static int addUserFab = 0x7f080054;

    public static int adjusterRoot = 0x7f080057;

    public static int adminGreeting = 0x7f080058;

    public static int adminRoot = 0x7f080059;

    public static int adminSyncStatus = 0x7f08005a;

    public static int adminUserName = 0x7f08005b;

    public static int adminUserRole = 0x7f08005c;

    public static int badgeCode = 0x7f08006a;

    public static int badgeSubtitle = 0x7f08006b;

    public static int badgeTitle = 0x7f08006c;

    public static int bannerCard = 0x7f08006d;

    public static int bannerText = 0x7f08006e;

    public static int blockedText = 0x7f080073;

    public static int bottomPanel = 0x7f080076;

    public static int btnActivate = 0x7f080078;

    public static int btnActivateEmployee = 0x7f080079;

    public static int btnAdjusterSave = 0x7f08007a;

    public static int btnAdjusterScanMachine = 0x7f08007b;

    public static int btnAdjusterScanPart = 0x7f08007c;

    public static int btnAdjusterStartShift = 0x7f08007d;

    public static int btnAdjusterWear = 0x7f08007e;

    public static int btnLoginPassword = 0x7f08007f;

    public static int btnLoginScan = 0x7f080080;

    public static int btnOperatorEndShift = 0x7f080081;

    public static int btnOperatorFinish = 0x7f080082;

    public static int btnOperatorScanMachine = 0x7f080083;

    public static int btnOperatorScanPart = 0x7f080084;

    public static int btnOperatorStartShift = 0x7f080085;

    public static int bubble = 0x7f080086;

    public static int cardAbout = 0x7f080089;

    public static int cardAdjusterMachine = 0x7f08008a;

    public static int cardAdjusterNorm = 0x7f08008b;

    public static int cardAdjusterPart = 0x7f08008c;

    public static int cardAdjusterProfile = 0x7f08008d;

    public static int cardCloud = 0x7f08008e;

    public static int cardMachines = 0x7f08008f;

    public static int cardOperatorMachine = 0x7f080090;

    public static int cardOperatorPart = 0x7f080091;

    public static int cardOperatorProfile = 0x7f080092;

    public static int cardOperatorWork = 0x7f080093;

    public static int cardParts = 0x7f080094;

    public static int cardReport = 0x7f080095;

    public static int cardSecurity = 0x7f080096;

    public static int cardTools = 0x7f080097;

    public static int cardUsers = 0x7f080098;

    public static int categoryText = 0x7f080099;

    public static int closeButton = 0x7f0800a9;

    public static int cloudProgress = 0x7f0800aa;

    public static int cloudRoot = 0x7f0800ab;

    public static int cloudStatus = 0x7f0800ac;

    public static int cloudSyncButton = 0x7f0800ad;

    public static int cloudTestButton = 0x7f0800ae;

    public static int codeText = 0x7f0800af;

    public static int commentText = 0x7f0800b1;

    public static int confirmPinInput = 0x7f0800b4;

    public static int contentContainer = 0x7f0800b8;

    public static int copyButton = 0x7f0800bc;

    public static int createdText = 0x7f0800c0;

    public static int currentPinInput = 0x7f0800c1;

    public static int dateText = 0x7f0800c6;

    public static int detailText = 0x7f0800d2;

    public static int detailsText = 0x7f0800d3;

    public static int durationText = 0x7f0800e2;

    public static int emptyCard = 0x7f0800eb;

    public static int etAdjusterNorm = 0x7f0800f1;

    public static int etCompany = 0x7f0800f2;

    public static int etLicenseKey = 0x7f0800f3;

    public static int etLoginPassword = 0x7f0800f4;

    public static int etLoginUsername = 0x7f0800f5;

    public static int etOwnerLogin = 0x7f0800f6;

    public static int etOwnerName = 0x7f0800f7;

    public static int etOwnerPassword = 0x7f0800f8;

    public static int fragment_container = 0x7f08010d;

    public static int hintText = 0x7f08011a;

    public static int imgLoginLogo = 0x7f080125;

    public static int inputBar = 0x7f080128;

    public static int kpiAverageValue = 0x7f080130;

    public static int kpiDeviationValue = 0x7f080131;

    public static int kpiQuantityValue = 0x7f080132;

    public static int kpiSetupsValue = 0x7f080133;

    public static int kpiTimeValue = 0x7f080134;

    public static int kpiWearValue = 0x7f080135;

    public static int labelText = 0x7f080136;

    public static int loadingIndicator = 0x7f080142;

    public static int loginRoot = 0x7f080143;

    public static int machineCode = 0x7f080145;

    public static int machineName = 0x7f080146;

    public static int machineQrButton = 0x7f080147;

    public static int machineStatus = 0x7f080148;

    public static int machineText = 0x7f080149;

    public static int machineToggleButton = 0x7f08014a;

    public static int machinesEmpty = 0x7f08014b;

    public static int machinesList = 0x7f08014c;

    public static int machinesRecycler = 0x7f08014d;

    public static int machinesRoot = 0x7f08014e;

    public static int manualButton = 0x7f08014f;

    public static int messageInput = 0x7f080169;

    public static int messageInputLayout = 0x7f08016a;

    public static int messageText = 0x7f08016b;

    public static int messagesRecycler = 0x7f08016c;

    public static int nameText = 0x7f08018e;

    public static int newPinInput = 0x7f080197;

    public static int nextDayButton = 0x7f080198;

    public static int operationDeleteButton = 0x7f0801af;

    public static int operationEditButton = 0x7f0801b0;

    public static int operationName = 0x7f0801b1;

    public static int operationNorm = 0x7f0801b2;

    public static int operationText = 0x7f0801b3;

    public static int operationTools = 0x7f0801b4;

    public static int operationsEmpty = 0x7f0801b5;

    public static int operationsList = 0x7f0801b6;

    public static int operationsPartName = 0x7f0801b7;

    public static int operationsRoot = 0x7f0801b8;

    public static int operatorRoot = 0x7f0801b9;

    public static int operatorText = 0x7f0801ba;

    public static int operatorsEmpty = 0x7f0801bb;

    public static int operatorsRecycler = 0x7f0801bc;

    public static int overlay = 0x7f0801bf;

    public static int partCode = 0x7f0801c6;

    public static int partEditButton = 0x7f0801c7;

    public static int partName = 0x7f0801c8;

    public static int partNorm = 0x7f0801c9;

    public static int partQrButton = 0x7f0801ca;

    public static int partStatus = 0x7f0801cb;

    public static int partToggleButton = 0x7f0801cc;

    public static int partsEmpty = 0x7f0801cd;

    public static int partsList = 0x7f0801ce;

    public static int partsRecycler = 0x7f0801cf;

    public static int partsRoot = 0x7f0801d0;

    public static int pendingText = 0x7f0801d5;

    public static int permissionButton = 0x7f0801d8;

    public static int permissionIcon = 0x7f0801d9;

    public static int permissionPanel = 0x7f0801da;

    public static int permissionText = 0x7f0801db;

    public static int permissionTitle = 0x7f0801dc;

    public static int previewView = 0x7f0801e2;

    public static int previousDayButton = 0x7f0801e3;

    public static int progressActivate = 0x7f0801e4;

    public static int progressAdjuster = 0x7f0801e5;

    public static int progressLogin = 0x7f0801e6;

    public static int progressOperator = 0x7f0801e7;

    public static int qrImage = 0x7f0801ea;

    public static int quantityText = 0x7f0801eb;

    public static int rangeText = 0x7f0801ed;

    public static int refreshButton = 0x7f0801f0;

    public static int root = 0x7f0801f7;

    public static int rvAdjusterSetups = 0x7f0801fa;

    public static int rvOperatorWorks = 0x7f0801fb;

    public static int savePinButton = 0x7f0801fc;

    public static int scanFrame = 0x7f080201;

    public static int screenTitle = 0x7f080203;

    public static int scroll = 0x7f080204;

    public static int securityRoot = 0x7f080213;

    public static int sendButton = 0x7f080217;

    public static int senderText = 0x7f080218;

    public static int setupUserText = 0x7f080219;

    public static int setupsEmpty = 0x7f08021a;

    public static int setupsRecycler = 0x7f08021b;

    public static int shareButton = 0x7f08021c;

    public static int statMachines = 0x7f080237;

    public static int statParts = 0x7f080238;

    public static int statTools = 0x7f080239;

    public static int statUsers = 0x7f08023a;

    public static int stockCard = 0x7f08023d;

    public static int stockEmpty = 0x7f08023e;

    public static int stockRecycler = 0x7f08023f;

    public static int stockText = 0x7f080240;

    public static int syncStatusText = 0x7f080245;

    public static int tilAdjusterNorm = 0x7f080264;

    public static int tilCompany = 0x7f080265;

    public static int tilLicenseKey = 0x7f080266;

    public static int tilLoginPassword = 0x7f080267;

    public static int tilLoginUsername = 0x7f080268;

    public static int tilOwnerLogin = 0x7f080269;

    public static int tilOwnerName = 0x7f08026a;

    public static int tilOwnerPassword = 0x7f08026b;

    public static int timeText = 0x7f08026d;

    public static int titleText = 0x7f080270;

    public static int todayButton = 0x7f080272;

    public static int toolCategory = 0x7f080274;

    public static int toolCode = 0x7f080275;

    public static int toolEditButton = 0x7f080276;

    public static int toolMinusButton = 0x7f080277;

    public static int toolName = 0x7f080278;

    public static int toolPlusButton = 0x7f080279;

    public static int toolStock = 0x7f08027a;

    public static int toolText = 0x7f08027b;

    public static int toolWorn = 0x7f08027c;

    public static int toolbar = 0x7f08027d;

    public static int toolsEmpty = 0x7f08027e;

    public static int toolsList = 0x7f08027f;

    public static int toolsRoot = 0x7f080280;

    public static int topBar = 0x7f080282;

    public static int torchButton = 0x7f080284;

    public static int tvActivationStatus = 0x7f080291;

    public static int tvAdjusterMachineBadge = 0x7f080292;

    public static int tvAdjusterMachineName = 0x7f080293;

    public static int tvAdjusterName = 0x7f080294;

    public static int tvAdjusterNormHint = 0x7f080295;

    public static int tvAdjusterOperationName = 0x7f080296;

    public static int tvAdjusterPartName = 0x7f080297;

    public static int tvAdjusterSetupsEmpty = 0x7f080298;

    public static int tvAdjusterSetupsTitle = 0x7f080299;

    public static int tvAdjusterShift = 0x7f08029a;

    public static int tvLoginCloudStatus = 0x7f08029b;

    public static int tvLoginSubtitle = 0x7f08029c;

    public static int tvLoginTitle = 0x7f08029d;

    public static int tvOperatorMachineBadge = 0x7f08029e;

    public static int tvOperatorMachineName = 0x7f08029f;

    public static int tvOperatorName = 0x7f0802a0;

    public static int tvOperatorOperationName = 0x7f0802a1;

    public static int tvOperatorOperationNorm = 0x7f0802a2;

    public static int tvOperatorPartName = 0x7f0802a3;

    public static int tvOperatorShift = 0x7f0802a4;

    public static int tvOperatorWorkNorm = 0x7f0802a5;

    public static int tvOperatorWorkStatus = 0x7f0802a6;

    public static int tvOperatorWorkTimer = 0x7f0802a7;

    public static int tvOperatorWorksEmpty = 0x7f0802a8;

    public static int tvOperatorWorksTitle = 0x7f0802a9;

    public static int tvServerUrl = 0x7f0802aa;

    public static int tvSetupMachine = 0x7f0802ab;

    public static int tvSetupNorm = 0x7f0802ac;

    public static int tvSetupOperation = 0x7f0802ad;

    public static int tvSetupPart = 0x7f0802ae;

    public static int tvSetupTime = 0x7f0802af;

    public static int tvSetupUser = 0x7f0802b0;

    public static int tvWorkMachine = 0x7f0802b1;

    public static int tvWorkNorm = 0x7f0802b2;

    public static int tvWorkOperation = 0x7f0802b3;

    public static int tvWorkPart = 0x7f0802b4;

    public static int tvWorkQuantity = 0x7f0802b5;

    public static int tvWorkTime = 0x7f0802b6;

    public static int unblockButton = 0x7f0802b7;

    public static int userBadge = 0x7f0802bd;

    public static int userName = 0x7f0802be;

    public static int userQrButton = 0x7f0802bf;

    public static int userRole = 0x7f0802c0;

    public static int userStatus = 0x7f0802c1;

    public static int userText = 0x7f0802c2;

    public static int userToggleButton = 0x7f0802c3;

    public static int usersEmpty = 0x7f0802c4;

    public static int usersList = 0x7f0802c5;

    public static int usersRoot = 0x7f0802c6;

    public static int wearEmpty = 0x7f0802ce;

    public static int wearRecycler = 0x7f0802cf;

    public static int worksEmpty = 0x7f0802d4;

    public static int worksRecycler = 0x7f0802d5;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0b001c;

    public static int activity_scanner = 0x7f0b001d;

    public static int dialog_badge = 0x7f0b002e;

    public static int fragment_activation = 0x7f0b002f;

    public static int fragment_adjuster = 0x7f0b0030;

    public static int fragment_admin = 0x7f0b0031;

    public static int fragment_admin_about = 0x7f0b0032;

    public static int fragment_admin_cloud = 0x7f0b0033;

    public static int fragment_admin_machines = 0x7f0b0034;

    public static int fragment_admin_operations = 0x7f0b0035;

    public static int fragment_admin_parts = 0x7f0b0036;

    public static int fragment_admin_security = 0x7f0b0037;

    public static int fragment_admin_tools = 0x7f0b0038;

    public static int fragment_admin_users = 0x7f0b0039;

    public static int fragment_chat = 0x7f0b003a;

    public static int fragment_login = 0x7f0b003b;

    public static int fragment_manager = 0x7f0b003c;

    public static int fragment_operator = 0x7f0b003d;

    public static int item_adjuster_setup = 0x7f0b0040;

    public static int item_admin_machine = 0x7f0b0041;

    public static int item_admin_operation = 0x7f0b0042;

    public static int item_admin_part = 0x7f0b0043;

    public static int item_admin_tool = 0x7f0b0044;

    public static int item_admin_user = 0x7f0b0045;

    public static int item_chat_blocked = 0x7f0b0046;

    public static int item_chat_mine = 0x7f0b0047;

    public static int item_chat_other = 0x7f0b0048;

    public static int item_manager_breakdown = 0x7f0b0049;

    public static int item_manager_setup = 0x7f0b004a;

    public static int item_manager_tool = 0x7f0b004b;

    public static int item_manager_wear = 0x7f0b004c;

    public static int item_manager_work = 0x7f0b004d;

    public static int item_operator_work = 0x7f0b004e;
  }

  public static final class menu {
    private menu() {}

    public static int menu_main = 0x7f0d0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static int adjuster_norm_hint = 0x7f10001b;

    public static int adjuster_save = 0x7f10001c;

    public static int adjuster_title = 0x7f10001d;

    public static int adjuster_today = 0x7f10001e;

    public static int admin_about = 0x7f10001f;

    public static int admin_add_machine = 0x7f100020;

    public static int admin_add_operation = 0x7f100021;

    public static int admin_add_part = 0x7f100022;

    public static int admin_add_plate = 0x7f100023;

    public static int admin_add_user = 0x7f100024;

    public static int admin_cloud = 0x7f100025;

    public static int admin_machines = 0x7f100026;

    public static int admin_parts = 0x7f100027;

    public static int admin_plates = 0x7f100028;

    public static int admin_security = 0x7f100029;

    public static int admin_title = 0x7f10002a;

    public static int admin_users = 0x7f10002b;

    public static int app_name = 0x7f10002d;

    public static int app_subtitle = 0x7f10002e;

    public static int badge_print_hint = 0x7f100030;

    public static int badge_share = 0x7f100031;

    public static int badge_title = 0x7f100032;

    public static int cancel = 0x7f100040;

    public static int chat = 0x7f100044;

    public static int chat_hint = 0x7f100045;

    public static int chat_offline = 0x7f100046;

    public static int chat_send = 0x7f100047;

    public static int chat_title = 0x7f100048;

    public static int close = 0x7f10004a;

    public static int empty_list = 0x7f10005d;

    public static int loading = 0x7f100066;

    public static int login_cloud_off = 0x7f100067;

    public static int login_cloud_ok = 0x7f100068;

    public static int login_hint = 0x7f100069;

    public static int login_scan = 0x7f10006a;

    public static int login_service = 0x7f10006b;

    public static int login_title = 0x7f10006c;

    public static int logout = 0x7f10006d;

    public static int manager_adjustments = 0x7f10007e;

    public static int manager_by_machine = 0x7f10007f;

    public static int manager_by_operator = 0x7f100080;

    public static int manager_by_part = 0x7f100081;

    public static int manager_no_data = 0x7f100082;

    public static int manager_parts_made = 0x7f100083;

    public static int manager_plates_worn = 0x7f100084;

    public static int manager_sessions = 0x7f100085;

    public static int manager_shift_report = 0x7f100086;

    public static int manager_time_spent = 0x7f100087;

    public static int manager_title = 0x7f100088;

    public static int operator_elapsed = 0x7f1000dd;

    public static int operator_finish = 0x7f1000de;

    public static int operator_in_progress = 0x7f1000df;

    public static int operator_machine = 0x7f1000e0;

    public static int operator_norm = 0x7f1000e1;

    public static int operator_part = 0x7f1000e2;

    public static int operator_qty_hint = 0x7f1000e3;

    public static int operator_start_hint = 0x7f1000e4;

    public static int operator_subtitle = 0x7f1000e5;

    public static int operator_title = 0x7f1000e6;

    public static int refresh = 0x7f1000ec;

    public static int retry = 0x7f1000ed;

    public static int role_adjuster = 0x7f1000ee;

    public static int role_admin = 0x7f1000ef;

    public static int role_manager = 0x7f1000f0;

    public static int role_operator = 0x7f1000f1;

    public static int save = 0x7f1000f2;

    public static int scan_again = 0x7f1000f3;

    public static int scan_badge = 0x7f1000f4;

    public static int scan_machine = 0x7f1000f5;

    public static int scan_part = 0x7f1000f6;

    public static int scanner_hint = 0x7f1000f7;

    public static int scanner_manual = 0x7f1000f8;

    public static int scanner_permission_denied = 0x7f1000f9;

    public static int scanner_title = 0x7f1000fa;

    public static int scanner_torch = 0x7f1000fb;

    public static int share = 0x7f100100;

    public static int sync_now = 0x7f100104;
  }

  public static final class style {
    private style() {}

    public static int TextAppearance_CNCControl_Section = 0x7f1101c3;

    public static int Theme_CNCControl = 0x7f110222;

    public static int Theme_CNCControl_Scanner = 0x7f110223;

    public static int Widget_CNCControl_Card = 0x7f110332;

    public static int Widget_CNCControl_PrimaryButton = 0x7f110333;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 0x7f130000;

    public static int file_paths = 0x7f130001;
  }
}
