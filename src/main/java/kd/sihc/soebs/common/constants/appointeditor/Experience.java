/*
 * A plain serializable bean for one resume entry, passed between layers with every value held as a
 * string. Nothing here parses or checks a value: the period strings and the type codes stay
 * exactly as set. Whoever builds an entry must therefore supply them in the forms the field
 * comments give, and whoever reads one must not expect dates or numbers. The getters and setters
 * only read and write the fields, so a field never set reads as null.
 */
package kd.sihc.soebs.common.constants.appointeditor;

import java.io.Serializable;

/**
 * <p>Title:简历经历</p>
 * One line of the resume (简历): dates as "yyyy.MM", its text and where it comes from.
 */
public class Experience implements Serializable {
    /**
     * A fixed serial version keeps instances written by one build readable by another, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 开始时间，yyyy.MM */
    private String startDateTime;

    /** 结束时间，yyyy.MM */
    private String endDateTime;

    /** 经历内容 */
    private String sinExperience;

    /** 经历类型：0 教育经历，1 前工作经历，2 任职经历 */
    private String conType;

    /** 任职类型：1010 全职任职，1020 兼职任职 */
    private String expType;

    /** 业务ID */
    private String boId;

    /** 单位 */
    private String company;

    /** 部门 */
    private String department;

    /** 学习形式 */
    private String eduNature;

    /**
     * The period is returned as the stored text and is never turned into a date, so comparing or
     * sorting entries is up to the caller.
     */
    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getSinExperience() {
        return sinExperience;
    }

    public void setSinExperience(String sinExperience) {
        this.sinExperience = sinExperience;
    }

    public String getConType() {
        return conType;
    }

    public void setConType(String conType) {
        this.conType = conType;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public String getBoId() {
        return boId;
    }

    public void setBoId(String boId) {
        this.boId = boId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEduNature() {
        return eduNature;
    }

    public void setEduNature(String eduNature) {
        this.eduNature = eduNature;
    }
}
