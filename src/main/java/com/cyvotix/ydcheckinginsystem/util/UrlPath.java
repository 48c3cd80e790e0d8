/*
 * Holds the backend endpoint addresses as public static Strings. They are resolved once, when the
 * class initializes, and then stay fixed for the life of the JVM. Callers read a field and add
 * their own query text, which is why nearly every value ends in "?". Only the base address and the
 * update address come from system properties, so a change of server has to be set as a property
 * before the first read of any non-constant field here. Declaration order matters because each
 * derived field concatenates SERVER_URL during initialization.
 */
package com.cyvotix.ydcheckinginsystem.util;

/**
 * Endpoint addresses for the attendance backend. SERVER_URL and APP_CHECK_UPDATE_URL are read at
 * class load: the system properties "ydkq.server.url" and "ydkq.update.url" replace them when set,
 * so a run can point the app at another server; the other fields are built from SERVER_URL.
 */
public class UrlPath {

    /**
     * This address is independent of SERVER_URL. Setting only ydkq.server.url leaves it at its
     * default, so update checks keep going to the default host unless ydkq.update.url is also set.
     */
    public static final String APP_CHECK_UPDATE_URL = System.getProperty("ydkq.update.url", "https://update.service.example/pages/appedition_view.aspx?");

    /**
     * System.getProperty is a method call, so this is not a compile-time constant. The fields
     * below are therefore computed at class initialization rather than inlined into callers, which
     * is what lets the property take effect. This field must stay declared above every field that
     * uses it, because Java rejects a forward reference by simple name in a static initializer. No
     * slash is trimmed, so a property value ending in "/" yields paths such as
     * ".../API//Login.aspx?".
     */
    public static final String SERVER_URL = System.getProperty("ydkq.server.url", "https://checkin.service.example/API");

    /**
     * Unlike the other fields, this is a compile-time constant. Its value is copied into calling
     * classes when they compile, and reading it does not trigger initialization of this class.
     * Changing it therefore requires recompiling those callers.
     */
    public static final String APP_TYPE = "32";//考勤系统app型号

    /**
     * With SERVER_URL equal to "X", this resolves to "X/Login.aspx?". The trailing "?" lets a
     * query string be appended directly, without adding a separator.
     */
    public static final String LOGIN_URL = SERVER_URL + "/Login.aspx?";

    public static final String RESE_URL = SERVER_URL + "/Rese.aspx?";

    /**
     * This field and RESE_FAIL_URL end without "?", so any query appended to either one would need
     * its own separator.
     */
    public static final String RESE_SUCCESS_URL = SERVER_URL+"/ReseSuccess.aspx";

    public static final String RESE_FAIL_URL = SERVER_URL+"/ReseFail.aspx";

    public static final String FORGET_PASSWORD_URL = SERVER_URL+"/ForgetPassword.aspx?";

    public static final String VERIFICATION_CODE_SEND_URL = SERVER_URL+"/VerificationCodeSend.aspx?";

    public static final String VERIFICATION_CODE_CHECK_URL = SERVER_URL+"/VerificationCodeCheck.aspx?";

    public static final String EDIT_PASSWORD_URL = SERVER_URL+"/EditPassword.aspx?";

    public static final String USER_PIC_URL = SERVER_URL+"/UserPic.aspx?";

    public static final String GET_TIME_NOW_URL = SERVER_URL+"/GetTime_Now.aspx?";

    public static final String USER_INFO_ITEM_URL = SERVER_URL+"/UserInfoItem.aspx?";

    public static final String USER_INFO_CONFIRM_URL = SERVER_URL+"/UserInfoConfirm.aspx?";

    public static final String USER_LIST_UNCHECK_URL = SERVER_URL+"/UserList_UnCheck.aspx?";

    public static final String POST_CLASS_LIST_URL = SERVER_URL + "/PostClassList.aspx?";

    public static final String POINT_LIST_URL = SERVER_URL+"/PointList.aspx?";

    public static final String CHECK_WORK_URL = SERVER_URL+"/CheckWork.aspx?";

    public static final String CHECK_LIST_URL = SERVER_URL + "/CheckList.aspx?";

    public static final String POINT_USER_LIST_URL = SERVER_URL + "/PointUserList.aspx?";

    public static final String POINT_USER_LIST_2_URL = SERVER_URL + "/PointUserList2.aspx?";

    public static final String CHECK_WORK_COORDINATE_ADD_URL = SERVER_URL+"/CheckWorkCoordinateAdd.aspx?";

    public static final String CHECK_LIST_DUIZHANG_URL = SERVER_URL+"/CheckList_DuiZhang.aspx?";

    public static final String APPLY_POST_CLASS_ADD_URL = SERVER_URL+"/ApplyPostClassAdd.aspx?";

    public static final String APPLY_POST_CLASS_ITEM_URL = SERVER_URL + "/ApplyPostClassItem.aspx?";

    public static final String APPLY_POST_CLASS_URL = SERVER_URL+"/ApplyPostClassList.aspx?";

    public static final String NOTICE_LIST = SERVER_URL+"/NoticeList.aspx?";

    public static final String NOTICELIST_NEWEST = SERVER_URL+"/NoticeList_Newest.aspx?";

    public static final String NOTICE_IS_READ = SERVER_URL+"/Notice_IsRead.aspx?";

    public static final String NOTICE_CONTENT = SERVER_URL+"/NoticeContent.aspx?";

    public static final String NOTICE_FEEDBACK = SERVER_URL+"/NoticeFeedbackAdd.aspx?";

    public static final String NOTICE_MEMO_LIST = SERVER_URL+"/NoticeMemoList.aspx?";

    public static final String CHECK_WAGES_TIME_INTERVAL_URL = SERVER_URL+"/CheckWages_TimeInterval.aspx?";

    public static final String CHECK_WAGES_WAGES_LIST_URL = SERVER_URL+"/CheckWages_WagesList.aspx?";

    public static final String CHECK_WAGES_COMPLAINT_ADD_URL = SERVER_URL+"/CheckWages_ComplaintAdd.aspx?";

    public static final String LEAVE_DAYS_URL = SERVER_URL+"/LeaveDays.aspx?";

    public static final String CHECK_SUMMAR_ITEM_LIST_URL = SERVER_URL+"/CheckSummarItemList.aspx?";

    public static final String CHECK_SUMMAR_LIST_URL = SERVER_URL+"/CheckSummarList.aspx?";

    public static final String OVERTIME_APPLICATION_ITEM_URL = SERVER_URL+"/OvertimeApplicationItem.aspx?";

    public static final String OVERTIME_APPLICATION_ADD_URL = SERVER_URL+"/OvertimeApplicationAdd.aspx?";

    public static final String OVERTIME_APPLICATION_DELETE_URL = SERVER_URL+"/OvertimeApplicationDelete.aspx?";

    public static final String OVERTIME_APPLICATION_LIST_URL = SERVER_URL+"/OvertimeApplicationList.aspx?";

    /**
     * This is the only address under a subpath. It resolves to SERVER_URL +
     * "/PC/ScheduleList.aspx?", a different page from SCHEDULE_LIST_URL, which sits directly under
     * SERVER_URL.
     */
    public static final String PC_SCHEDULE_LIST_URL = SERVER_URL + "/PC/ScheduleList.aspx?";

    public static final String SCHEDULE_LIST_URL = SERVER_URL + "/ScheduleList.aspx?";

    public static final String SCHEDULE_LIST_UNCHECK_URL = SERVER_URL + "/ScheduleList_UnCheck.aspx?";

    public static final String SCHEDULE_CALENDAR_URL = SERVER_URL + "/ScheduleCalendar.aspx?";

    public static final String SCHEDULE_CALENDAR_ITEM_URL = SERVER_URL + "/ScheduleCalendarItem.aspx?";

    public static final String SCHEDULE_USER_LIST_URL = SERVER_URL + "/ScheduleUserList.aspx?";

    public static final String SCHEDULE_COPY_URL = SERVER_URL + "/ScheduleCopy.aspx?";

    public static final String SCHEDULE_ADD_URL = SERVER_URL + "/ScheduleAdd.aspx?";

    public static final String SCHEDULE_LIST_UNCHECK_ADD_URL = SERVER_URL + "/ScheduleList_UnCheckAdd.aspx?";

    public static final String SCHEDULE_LIST_UNCHECK_DELETE_URL = SERVER_URL + "/ScheduleList_UnCheckDelete.aspx?";

    public static final String SCHEDULE_DELETE_URL = SERVER_URL+"/ScheduleDelete.aspx?";

    public static final String SCHEDULE_LOG_LIST_URL = SERVER_URL+"/ScheduleLogList.aspx?";

    public static final String LEAVE_ITEM_URL = SERVER_URL+"/LeaveItem.aspx?";

    public static final String LEAVE_ADD_URL = SERVER_URL+"/LeaveAdd.aspx?";

    public static final String LEAVE_LIST_URL = SERVER_URL+"/LeaveList.aspx?";

    public static final String PUSH_LOG_LIST_URL = SERVER_URL+"/PushLogList.aspx?";

    public static final String PUSH_LOG_LIST_EDIT_BACK_URL = SERVER_URL+"/PushLogList_EditBack.aspx?";

    public static final String PUSH_LOG_LIST_LEAVE_HISTORY_URL = SERVER_URL+"/PushLogList_LeaveHistory.aspx?";

    public static final String LEAVE_AUDITOR_LEAVE_LIST_URL = SERVER_URL+"/LeaveAuditor_LeaveList.aspx?";

    public static final String LEAVE_AUDITOR_LEAVE_HISTORY_LIST_URL = SERVER_URL+"/LeaveAuditor_LeaveHistoryList.aspx?";

    public static final String PUSH_LOG_LIST_PUSH_HISTORY_URL = SERVER_URL+"/PushLogList_PushHistory.aspx?";

    public static final String USER_SCHEDULE_LIST_URL = SERVER_URL+"/UserScheduleList.aspx?";

    public static final String USER_SCHEDULE_INFO_URL = SERVER_URL+"/UserScheduleInfo.aspx?";

    public static final String CHECK_SCHEDULE_TIME_URL = SERVER_URL+"/CheckScheduleTime.aspx?";

    public static final String LEAVE_AUDITOR_AUDITOR_STATUS_URL = SERVER_URL+"/LeaveAuditor_AuditorStatus.aspx?";

    public static final String POINT_PERSON_MOBILIZATION_LIST_URL = SERVER_URL+"/PointPersonMobilizationList.aspx?";

    public static final String POINT_PERSON_MOBILIZATION_LIST_HISTORY_LIST_URL = SERVER_URL+"/PointPersonMobilizationList_HistoryList.aspx?";

    public static final String POINT_PERSON_MOBILIZATION_ITEM_URL =  SERVER_URL+"/PointPersonMobilizationItem.aspx?";

    public static final String POINT_PERSON_MOBILIZATION_LIST_USER_EDIT_URL = SERVER_URL+"/PointPersonMobilizationList_UserEdit.aspx?";

    public static final String POINT_PERSON_ADVANCE_BACK_ADD_URL = SERVER_URL+"/PointPersonAdvanceBackAdd.aspx?";

    public static final String POINT_PERSON_MOBILIZATION_ADD_LIST_URL = SERVER_URL+"/PointPersonMobilizationAdd.aspx?";

    /**
     * Like every field here, this is final, so no single endpoint can be retargeted after
     * initialization. Only the two system properties change addresses, and only if they are set
     * before the class initializes.
     */
    public static final String POINT_PERSON_MOBILIZATION_DELETE_URL = SERVER_URL+"/PointPersonMobilizationDelete.aspx?";
}
