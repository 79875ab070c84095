/*
 * Maps the TPlan table: a name, record, start and end dates, a target total and a finished total,
 * a plan type, a status, the owning user id and a cycle code stored in dayType. Integer constants
 * encode the plan type, status and cycle code. Static helpers supply label lists and convert
 * between cycle codes and their label strings. initTableData seeds a single placeholder row.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;
import com.nordenia.igrasp.db.TableInit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "TPlan", synchron = true)
public class Plan extends BaseObject {

    /**
     * Values for planType; the list from getPlanTypeString has the same three positions, 0 to 2.
     */
    public static final int PlanTypeInAndOut = 0;
    public static final int PlanTypeIn = 1;
    public static final int PlanTypeOut = 2;
    public static final int PlanStatusNormal = 0;
    public static final int PlanStatusFinished = 1;
    public static final int PlanStatusCancel = 2;
    /**
     * Cycle codes for dayType, each paired with a label constant below. getCycleTypeByString and
     * getCycleString convert between the two, and NotEnable (-1) has its own label.
     */
    public static final int CyclePlanTypeEveryDay = 0;
    public static final int CyclePlanTypeEveryWork = 1;
    public static final int CyclePlanTypeEveryWeek = 2;
    public static final int CyclePlanTypeEveryTwoWeek = 3;
    public static final int CyclePlanTypeEveryMonth = 4;
    public static final int CyclePlanTypeEveryTwoMonth = 5;
    public static final int CyclePlanTypeNotEnable = -1;
    public static final int CYCLEPlanBillNONETypeId = -1;
    public static final String CyclePlanTypeEveryDayString = "每天";
    public static final String CyclePlanTypeEveryWorkString = "工作日";
    public static final String CyclePlanTypeEveryWeekString = "每周";
    public static final String CyclePlanTypeEveryTwoWeekString = "每两周";
    public static final String CyclePlanTypeEveryMonthString = "每月";
    public static final String CyclePlanTypeEveryTwoMonthString = "每两月";
    public static final String CyclePlanTypeNotEnableString = "无";

    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
    private String name;

    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.DATE, version = 1)
    private Date recordDate;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = false, primaryKey = false, type = ColumnInfo.dbType.DATE, version = 1)
    private Date startDate;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = false, primaryKey = false, type = ColumnInfo.dbType.DATE, version = 1)
    private Date endDate;

    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.DOUBLE, version = 1)
    private Double total;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.DOUBLE, version = 1)
    private Double finishedtotal;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer planType;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 200, notNull = false, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
    private String note;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer status;
    @ColumnInfo(autoIncrement = false, defaultValue = "", foreignTable = "TUser", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer userId;
    /**
     * Unlike the other columns it declares a default of "0", which equals CyclePlanTypeEveryDay.
     */
    @ColumnInfo(autoIncrement = false, defaultValue = "0", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer dayType 	;// cycle type, one of CyclePlanType*

    public Plan() {
    }

    public Plan(Context context) {
        super(context);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getFinishedtotal() {
        return finishedtotal;
    }

    public void setFinishedtotal(Double finishedtotal) {
        this.finishedtotal = finishedtotal;
    }

    public Integer getPlanType() {
        return planType;
    }

    public void setPlanType(Integer planType) {
        this.planType = planType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    @TableInit
    public void initTableData() {
        // Seeds one row with id 0, deleted set to 1, isSys 1, an empty name and recordDate, and
        // zeros elsewhere. The statement names tPlan in lower case; SQLite matches table names
        // without regard to case, so the row lands in TPlan.
        StringBuilder tsql = new StringBuilder();
        tsql.append(" insert into tPlan(deleted,id,isSys,finishedtotal,name,planType,recordDate,status,total,userId,dayType)");
        tsql.append(" values(1,0,1,0,'',0,'',0,0,0,0) ");
        dao.execSQL(tsql.toString());
    }

    public Integer getDayType() {
        return dayType;
    }

    public void setDayType(Integer dayType) {
        this.dayType = dayType;
    }

    /**
     * Builds a new list on each call, so callers may change it freely; its three entries sit at
     * indexes 0 to 2, the same range as the PlanType constants.
     */
    public static List<String> getPlanTypeString() {
        List<String> typeList = new ArrayList<>();
        typeList.add("收入和支出");
        typeList.add("收入");
        typeList.add("支出");
        return typeList;
    }

    /**
     * Builds a new list of six suggested names in a fixed order on each call.
     */
    public static List<String> getSuggestNameString() {
        List<String> nameList = new ArrayList<>();
        nameList.add("结婚");
        nameList.add("旅游");
        nameList.add("按揭购房");
        nameList.add("生子");
        nameList.add("装修");
        nameList.add("宴请");
        return nameList;
    }

    /**
     * Offers only three cycles, and a list index is not a cycle code. The entries equal
     * CyclePlanTypeEveryDayString, EveryWeekString and EveryMonthString, so index 1 must go
     * through getCycleTypeByString to become code 2, and index 2 becomes code 4.
     */
    public static List<String> getCyclesString() {
        List<String> nameList = new ArrayList<>();
        nameList.add("每天");
        nameList.add("每周");
        nameList.add("每月");
        return nameList;
    }

    /**
     * Maps a label back to its cycle code through a string switch. Example:
     * CyclePlanTypeEveryMonthString gives 4. An unmatched label leaves res at 0, the every-day
     * code, and a null argument makes the switch throw NullPointerException.
     */
    public static int getCycleTypeByString(String cycleString) {
        int res = 0;
        switch (cycleString) {
            case CyclePlanTypeEveryDayString:
                res = CyclePlanTypeEveryDay;
                break;
            case CyclePlanTypeEveryWorkString:
                res = CyclePlanTypeEveryWork;
                break;
            case CyclePlanTypeEveryWeekString:
                res = CyclePlanTypeEveryWeek;
                break;
            case CyclePlanTypeEveryTwoWeekString:
                res = CyclePlanTypeEveryTwoWeek;
                break;
            case CyclePlanTypeEveryMonthString:
                res = CyclePlanTypeEveryMonth;
                break;
            case CyclePlanTypeEveryTwoMonthString:
                res = CyclePlanTypeEveryTwoMonth;
                break;
            case CyclePlanTypeNotEnableString:
                res = CyclePlanTypeNotEnable;
                break;
        }
        return res;
    }

    /**
     * Works as the inverse of getCycleTypeByString. Example: 2 gives CyclePlanTypeEveryWeekString
     * and -1 gives CyclePlanTypeNotEnableString. Any code outside -1 to 5 returns the empty
     * string.
     */
    public static String getCycleString(int cycleType) {
        String res = "";
        switch (cycleType) {
            case CyclePlanTypeEveryDay:
                res = CyclePlanTypeEveryDayString;
                break;
            case CyclePlanTypeEveryWork:
                res = CyclePlanTypeEveryWorkString;
                break;
            case CyclePlanTypeEveryWeek:
                res = CyclePlanTypeEveryWeekString;
                break;
            case CyclePlanTypeEveryTwoWeek:
                res = CyclePlanTypeEveryTwoWeekString;
                break;
            case CyclePlanTypeEveryMonth:
                res = CyclePlanTypeEveryMonthString;
                break;
            case CyclePlanTypeEveryTwoMonth:
                res = CyclePlanTypeEveryTwoMonthString;
                break;
            case CyclePlanTypeNotEnable:
                res = CyclePlanTypeNotEnableString;
                break;
        }
        return res;
    }

}
