/*
 * Builds Person beans in two ways: genPersonObjectByDyn copies the text already stored on approval
 * forms, while getPersonObject reads HR master data and formats its dates. Resumes go through two
 * stages. getResumeExpListNoHandle gathers raw experiences with an open end of "2999.12" and
 * education text prefixed by "education+". getResumeExpListByExps turns them into display lines
 * with "" ends and display text. comResumeExpList compares raw experiences with the page's display
 * rows using that same conversion. No state is held beyond the two constants.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.util.IOUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * <p>Title:任免审批表生成</p>
 * Builds the persons of approval forms and their resumes, and writes them as LRMX or Word files.
 */
public final class AppointEdiFormHelper {

    /** The end of an experience that has not ended. */
    private static final String OPEN_END = "2999.12";

    /** The name of the full-time study form (学习形式) of education records. */
    private static final String FULL_TIME = "全日制";

    private AppointEdiFormHelper() {
    }

    /**
     * Builds the persons from stored approval forms. Mode "1" is the preview, "2" the LRMX file and
     * "3" the Word file: the preview carries the picture's url, the files carry the picture itself
     * (Base64).
     */
    public static List<Person> genPersonObjectByDyn(List<DynamicObject> appEdiForms, String mode) {
        // Every form gives exactly one person, so the result has the input's size and order;
        // unlike getPersonObject, nothing is skipped.
        List<Person> persons = new ArrayList<>(appEdiForms.size());
        for (DynamicObject form : appEdiForms) {
            Person person = new Person();
            person.setXingMing(form.getString("username"));
            // The stored strings are copied as they are; no date or name formatting happens on
            // this path.
            person.setXingBie(form.getString("gender"));
            person.setChuShengNianYue(form.getString("birthdate"));
            person.setMinZu(form.getString("nation"));
            person.setJiGuan(form.getString("nativeplace"));
            person.setChuShengDi(form.getString("birthplace"));
            person.setRuDangShiJian(form.getString("joinpartydate"));
            person.setCanJiaGongZuoShiJian(form.getString("workdate"));
            person.setJianKangZhuangKuang(form.getString("heacondition"));
            person.setZhuanYeJiShuZhiWu(form.getString("proprofession"));
            person.setShuXiZhuanYeYouHeZhuanChang(form.getString("specialty"));
            person.setQuanRiZhiJiaoYu_XueLi(form.getString("fulltimedu"));
            person.setQuanRiZhiJiaoYu_XueWei(form.getString("fulltimedegr"));
            person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(form.getString("fullschooledu"));
            person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(form.getString("fullschooldegr"));
            person.setZaiZhiJiaoYu_XueLi(form.getString("inserviceedu"));
            person.setZaiZhiJiaoYu_XueWei(form.getString("inserviceedr"));
            person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(form.getString("inschooledu"));
            person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(form.getString("inschooledr"));
            person.setXianRenZhiWu(form.getString("curposition"));
            person.setNiRenZhiWu(form.getString("proposition"));
            person.setNiMianZhiWu(form.getString("proremposition"));
            person.setJiangChengQingKuang(form.getString("rewandpun"));
            person.setNianDuKaoHeJieGuo(form.getString("assreasons"));
            person.setRenMianLiYou(form.getString("appreasons"));
            person.setChengBaoDanWei(form.getString("repunit"));
            person.setJiSuanNianLingShiJian(form.getString("calagetime"));
            person.setTianBiaoShiJian(form.getString("writedate"));
            person.setTianBiaoRen(form.getString("writer"));
            person.setShenFenZheng(form.getString("idcard"));
            person.setGongHao(form.getString("personnum"));
            person.setResource(form.getString("resource"));
            person.setJianLi(resumeLines(form.getDynamicObjectCollection("conentryentity")));
            person.setJiaTingChengYuan(familyItems(form.getDynamicObjectCollection("entryentity")));
            // A null or empty picture leaves both picture properties null.
            String picture = form.getString("picturefield");
            if (HRStringUtils.isNotEmpty(picture)) {
                // Only "1" keeps the url; any other mode, null included, reads the file and embeds
                // it.
                if ("1".equals(mode)) {
                    person.setTouXiangUrl(picture);
                } else {
                    person.setZhaoPian(readPicture(picture));
                }
            }
            persons.add(person);
        }
        return persons;
    }

    /**
     * The resume text: one line a row, "start--end  content" with the dates as "yyyy.MM".
     */
    private static String resumeLines(DynamicObjectCollection rows) {
        // A newline goes only between rows, so there is no trailing newline, and an empty
        // collection gives "".
        StringBuilder text = new StringBuilder();
        for (DynamicObject row : rows) {
            if (text.length() > 0) {
                text.append('\n');
            }
            // Each row gives "start--end  content" with both dates as "yyyy.MM"; a null content
            // becomes "" through defaultString, leaving the line ending in two spaces.
            text.append(DateUtils.getLocalDateStr(row.getDate("constartdate"), "yyyy.MM")).append("--")
                .append(DateUtils.getLocalDateStr(row.getDate("conenddate"), "yyyy.MM")).append("  ")
                .append(StringUtils.defaultString(row.getString("concontent")));
        }
        return text.toString();
    }

    /**
     * The family rows that name a relation or a member; the blank padding rows are left out.
     */
    private static List<Person.Item> familyItems(DynamicObjectCollection rows) {
        List<Person.Item> items = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            // A row is kept when either its title or its name has text; its other fields may still
            // be null.
            if (HRStringUtils.isEmpty(row.getString("memtitle")) && HRStringUtils.isEmpty(row.getString("menname"))) {
                continue;
            }
            Person.Item item = new Person.Item();
            item.setChengWei(row.getString("memtitle"));
            item.setXingMing(row.getString("menname"));
            item.setChuShengRiQi(row.getString("membirth"));
            item.setZhengZhiMianMao(row.getString("mempolitlook"));
            item.setGongZuoDanWeiJiZhiWu(row.getString("memunit"));
            items.add(item);
        }
        return items;
    }

    /**
     * Reads the whole image into memory and returns it Base64-encoded; try-with-resources closes
     * the stream. An IOException is rethrown unchecked, which ends genPersonObjectByDyn for the
     * whole list, not just for this person.
     */
    private static String readPicture(String url) {
        try (InputStream in = FileServiceFactory.getImageFileService().getInputStream(url)) {
            return Base64.getEncoder().encodeToString(IOUtils.toByteArray(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Builds the persons from the system data; each map holds personid, employeeid and resource.
     * A map without a person, or of an imported form (resource "2", which holds the file's content),
     * gives no person.
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personParams) {
        // Because maps can be skipped, the result may be shorter than the input, and its indexes
        // then no longer line up with the input's.
        List<Person> persons = new ArrayList<>(personParams.size());
        for (Map<String, Object> params : personParams) {
            Object personId = params.get("personid");
            // The resource test uses "2".equals, so a missing or non-String resource does not
            // throw and the person is still queried; a null personId skips the query.
            DynamicObject personDyn = personId == null || "2".equals(params.get("resource")) ? null
                : new HRBaseServiceHelper("hrpi_person").queryOne(personId);
            if (personDyn == null) {
                continue;
            }
            long id = personDyn.getLong("id");
            // One filter on the person id is reused for every lookup below: service length,
            // education, family and credential.
            QFilter[] byPerson = new QFilter("person", "=", id).toArray();
            Person person = new Person();
            person.setXingMing(personDyn.getString("name"));
            person.setXingBie(personDyn.getString("gender.name"));
            person.setChuShengNianYue(DateUtils.getLocalDateStr(personDyn.getDate("birthday"), "yyyyMM"));
            person.setMinZu(personDyn.getString("folk.name"));
            person.setJiGuan(personDyn.getString("nativeplace"));
            person.setChuShengDi(personDyn.getString("birthplace"));
            person.setRuDangShiJian(DateUtils.getLocalDateStr(personDyn.getDate("joinpartydate"), "yyyyMM"));
            // 干部非公员信息的参加工作时间优先于服务年限的
            DynamicObject serLen = new HRBaseServiceHelper("soecs_cafilenontsprop").queryOne("beginservicedate", byPerson);
            // Falls back to hrpi_perserlen only when soecs_cafilenontsprop has no row for the
            // person.
            if (serLen == null) {
                serLen = new HRBaseServiceHelper("hrpi_perserlen").queryOne("beginservicedate", byPerson);
            }
            person.setCanJiaGongZuoShiJian(serLen == null ? ""
                : DateUtils.getLocalDateStr(serLen.getDate("beginservicedate"), "yyyyMM"));
            person.setJianKangZhuangKuang(personDyn.getString("health"));
            person.setZhuanYeJiShuZhiWu(personDyn.getString("protitle"));
            person.setShuXiZhuanYeYouHeZhuanChang(personDyn.getString("specialty"));
            setEducation(person, byPerson);
            List<Experience> resume = getResumeExpList(id);
            // Resume lines carry "" for open ends, so isEmpty picks the open positions of type
            // 1010. Since the lines are sorted by start, reduce keeps the latest-starting one. The
            // text is company, department and position joined, as resumeText builds it.
            person.setXianRenZhiWu(resume.stream()
                .filter(exp -> "1010".equals(exp.getExpType()) && exp.getEndDateTime().isEmpty())
                .map(Experience::getSinExperience).reduce((first, last) -> last).orElse(""));
            StringBuilder jianLi = new StringBuilder();
            // Same layout as resumeLines, except that an open end prints as nothing: "start--
            // text".
            for (Experience exp : resume) {
                jianLi.append(jianLi.length() > 0 ? "\n" : "").append(exp.getStartDateTime()).append("--")
                    .append(exp.getEndDateTime()).append("  ").append(exp.getSinExperience());
            }
            person.setJianLi(jianLi.toString());
            List<Person.Item> family = new ArrayList<>();
            // Every family row is kept here, blank ones included, unlike familyItems on the
            // stored-form path.
            for (DynamicObject member : new HRBaseServiceHelper("hrpi_perfamily").query(
                    "relation,name,birthday,politicalstatus,workunit", byPerson)) {
                Person.Item item = new Person.Item();
                item.setChengWei(member.getString("relation.name"));
                item.setXingMing(member.getString("name"));
                item.setChuShengRiQi(DateUtils.getLocalDateStr(member.getDate("birthday"), "yyyyMM"));
                item.setZhengZhiMianMao(member.getString("politicalstatus.name"));
                item.setGongZuoDanWeiJiZhiWu(member.getString("workunit"));
                family.add(item);
            }
            person.setJiaTingChengYuan(family);
            // One value serves as both the age-calculation date and the fill-in date, in the
            // pattern "yyyyMMdd".
            String today = DateUtils.getLocalDateStr(new Date(), "yyyyMMdd");
            person.setJiSuanNianLingShiJian(today);
            person.setTianBiaoShiJian(today);
            person.setTianBiaoRen(RequestContext.get().getUserName());
            // The credential number, or "" when the person has no hrpi_percre row.
            DynamicObject credential = new HRBaseServiceHelper("hrpi_percre").queryOne("number", byPerson);
            person.setShenFenZheng(credential == null ? "" : credential.getString("number"));
            person.setTouXiangUrl(personDyn.getString("headsculpture"));
            person.setGongHao(personDyn.getString("number"));
            // A non-String resource value throws ClassCastException here.
            person.setResource((String) params.get("resource"));
            persons.add(person);
        }
        return persons;
    }

    /**
     * The latest full-time (全日制) and the latest in-service education of the person: education,
     * degree, and school with major for each.
     */
    private static void setEducation(Person person, QFilter[] byPerson) {
        // Rows arrive newest admission first, so keeping the first match of each kind keeps the
        // latest record. Any study form other than exactly 全日制, null included, counts as
        // in-service.
        DynamicObject fullTime = null;
        DynamicObject inService = null;
        for (DynamicObject edu : new HRBaseServiceHelper("hrpi_pereduexp").query(
                "education,degree,graduateschool,major,edunature,admissiondate", byPerson, "admissiondate desc")) {
            if (FULL_TIME.equals(edu.getString("edunature.name"))) {
                fullTime = fullTime == null ? edu : fullTime;
            } else {
                inService = inService == null ? edu : inService;
            }
        }
        if (fullTime != null) {
            person.setQuanRiZhiJiaoYu_XueLi(fullTime.getString("education.name"));
            person.setQuanRiZhiJiaoYu_XueWei(fullTime.getString("degree.name"));
            // Both school properties get the same text, because one record supplies both the
            // education and the degree.
            person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(schoolAndMajor(fullTime));
            person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(schoolAndMajor(fullTime));
        }
        if (inService != null) {
            person.setZaiZhiJiaoYu_XueLi(inService.getString("education.name"));
            person.setZaiZhiJiaoYu_XueWei(inService.getString("degree.name"));
            person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(schoolAndMajor(inService));
            person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(schoolAndMajor(inService));
        }
    }

    /**
     * Joins the two parts without a separator: school "A" and major "B" give "AB"; a null part
     * becomes "".
     */
    private static String schoolAndMajor(DynamicObject edu) {
        return StringUtils.defaultString(edu.getString("graduateschool.name"))
            + StringUtils.defaultString(edu.getString("major"));
    }

    /**
     * The person's resume as the form shows it: getResumeExpListByExps of the system's experiences.
     */
    public static List<Experience> getResumeExpList(Long personId) {
        // All system experiences go in as the first list. The method treats its three lists alike,
        // so the two empty lists add nothing.
        return getResumeExpListByExps(getResumeExpListNoHandle(personId), Collections.emptyList(),
            Collections.emptyList());
    }

    /**
     * The person's experiences as the system holds them, by start: education (conType "0", expType
     * "1030", text "学历+学校专业学习"), previous work ("1", "1040") and positions ("2", expType the
     * position type 1010 or 1020, text the position, with company and department). Dates are
     * "yyyy.MM"; an open end is "2999.12". boId is the id of the system record.
     */
    public static List<Experience> getResumeExpListNoHandle(long personId) {
        QFilter[] byPerson = new QFilter("person", "=", personId).toArray();
        List<Experience> exps = new ArrayList<>();
        for (DynamicObject edu : new HRBaseServiceHelper("hrpi_pereduexp").query(
                "education,graduateschool,major,edunature,admissiondate,gradudate", byPerson)) {
            String school = StringUtils.defaultString(edu.getString("graduateschool.name"));
            // Without a major, the text is the school followed by 学习; otherwise it is school,
            // major and 专业学习, through ResManager's localized patterns.
            String text = HRStringUtils.isEmpty(edu.getString("major"))
                ? ResManager.loadKDString("%s学习", "AppointEdiFormHelper_0", "sihc-soebs-business", school)
                : ResManager.loadKDString("%1$s%2$s专业学习", "AppointEdiFormHelper_1", "sihc-soebs-business",
                    school, edu.getString("major"));
            Experience exp = experience(edu, "admissiondate", "gradudate", "0", "1030");
            // The education name and "+" are put in front of the text; resumeText later drops
            // everything up to the first '+', so the display line shows only the study text.
            exp.setSinExperience(StringUtils.defaultString(edu.getString("education.name")) + "+" + text);
            exp.setCompany(school);
            exp.setEduNature(edu.getString("edunature.name"));
            exps.add(exp);
        }
        for (DynamicObject work : new HRBaseServiceHelper("hrpi_preworkexp").query(
                "startdate,enddate,unitname,position", byPerson)) {
            Experience exp = experience(work, "startdate", "enddate", "1", "1040");
            exp.setCompany(work.getString("unitname"));
            exp.setSinExperience(StringUtils.defaultString(work.getString("unitname"))
                + StringUtils.defaultString(work.getString("position")));
            exps.add(exp);
        }
        for (DynamicObject post : new HRBaseServiceHelper("hrpi_empposorgrel").query(
                "startdate,enddate,company,adminorg,position,postype", byPerson)) {
            // The position's postype becomes the expType, so only positions of type 1010 or 1020
            // get the company-department-position text in resumeText.
            Experience exp = experience(post, "startdate", "enddate", "2", post.getString("postype"));
            exp.setCompany(StringUtils.defaultString(post.getString("company.name")));
            exp.setDepartment(StringUtils.defaultString(post.getString("adminorg.name")));
            exp.setSinExperience(StringUtils.defaultString(post.getString("position.name")));
            exps.add(exp);
        }
        // Starts are zero-padded "yyyy.MM" strings, so sorting them as text orders them by time.
        // Equal starts keep the order education, previous work, positions, because List.sort is
        // stable.
        exps.sort(Comparator.comparing(Experience::getStartDateTime));
        return exps;
    }

    private static Experience experience(DynamicObject row, String startField, String endField, String conType,
            String expType) {
        Experience exp = new Experience();
        exp.setStartDateTime(DateUtils.getLocalDateStr(row.getDate(startField), "yyyy.MM"));
        Date end = row.getDate(endField);
        String endStr = DateUtils.getLocalDateStr(end, "yyyy.MM");
        // A null end, or one that formats at or after "2999.12" when compared as text, becomes
        // OPEN_END, so every open experience carries the same end.
        exp.setEndDateTime(end == null || endStr.compareTo(OPEN_END) >= 0 ? OPEN_END : endStr);
        exp.setConType(conType);
        exp.setExpType(expType);
        // boId keeps the source row's id as a string.
        exp.setBoId(row.getString("id"));
        return exp;
    }

    /**
     * The chosen experiences as resume lines, by start: the text as the form shows it (position:
     * company, department and position; education: the part after "+"), an open end as "". Missing
     * (null) experiences are left out.
     */
    public static List<Experience> getResumeExpListByExps(List<Experience> eduInfo, List<Experience> preWork,
            List<Experience> experiences) {
        List<Experience> lines = new ArrayList<>();
        for (List<Experience> exps : Arrays.asList(eduInfo, preWork, experiences)) {
            for (Experience exp : exps) {
                // Null entries are skipped rather than causing a failure.
                if (exp == null) {
                    continue;
                }
                // Each line is a new Experience, so the inputs keep their raw text and their
                // OPEN_END ends.
                Experience line = new Experience();
                line.setStartDateTime(exp.getStartDateTime());
                line.setEndDateTime(OPEN_END.equals(exp.getEndDateTime()) ? "" : exp.getEndDateTime());
                line.setSinExperience(resumeText(exp));
                line.setConType(exp.getConType());
                line.setExpType(exp.getExpType());
                line.setBoId(exp.getBoId());
                line.setCompany(exp.getCompany());
                line.setDepartment(exp.getDepartment());
                line.setEduNature(exp.getEduNature());
                lines.add(line);
            }
        }
        // Sorted again because the three lists are merged and each may come in any order.
        lines.sort(Comparator.comparing(Experience::getStartDateTime));
        return lines;
    }

    private static String resumeText(Experience exp) {
        // Positions join company, department and position with no separator: "C", "D" and "P" give
        // "CDP".
        if ("1010".equals(exp.getExpType()) || "1020".equals(exp.getExpType())) {
            return exp.getCompany() + exp.getDepartment() + exp.getSinExperience();
        }
        String text = exp.getSinExperience();
        // Education drops everything up to the first '+': "E+S学习" gives "S学习". With no '+',
        // indexOf returns -1, so the whole text is kept. Other types, such as 1040, pass through
        // unchanged.
        return "1030".equals(exp.getExpType()) ? text.substring(text.indexOf('+') + 1) : text;
    }

    /**
     * Compares the system's experiences (oldExp, as getResumeExpListNoHandle gives them) with the
     * page's resume rows (newExp: "yyyy.MM" dates, the row text) and returns the system's
     * experiences that no row shows with the same dates and text. When there are such, it also
     * returns the system's experience that the page's last row shows, since the update replaces
     * that row; when there are none, it returns none.
     */
    public static List<Experience> comResumeExpList(List<Experience> oldExp, List<Experience> newExp) {
        // Page rows become "start|end|text" keys. lastRow ends up as the last row's key, or null
        // when newExp is empty; duplicate rows collapse in the set.
        Set<String> rows = new HashSet<>();
        String lastRow = null;
        for (Experience exp : newExp) {
            lastRow = exp.getStartDateTime() + "|" + exp.getEndDateTime() + "|" + exp.getSinExperience();
            rows.add(lastRow);
        }
        List<Experience> missing = new ArrayList<>();
        boolean lacking = false;
        for (Experience exp : oldExp) {
            // An open system end is turned into "" so that it matches the page's display form.
            String end = OPEN_END.equals(exp.getEndDateTime()) ? "" : exp.getEndDateTime();
            String key = exp.getStartDateTime() + "|" + end + "|" + resumeText(exp);
            // Example: page rows A and B, system experiences A, B and C, with B last on the page.
            // C is missing and B matches the last row, so the result is [B, C] in the system's
            // order. Without C the result is empty.
            if (!rows.contains(key)) {
                lacking = true;
                missing.add(exp);
            } else if (key.equals(lastRow)) {
                missing.add(exp);
            }
        }
        // A new empty list is returned when nothing is missing, even if an experience matched the
        // last row.
        return lacking ? missing : new ArrayList<>();
    }

    /**
     * Writes the persons as an LRMX file and returns its download url.
     */
    public static String appointEditorUrl(List<Person> persons) {
        // Hands the list, as given, to AppointEditorHelper.
        return AppointEditorHelper.appointEditorUrl(persons);
    }

    /**
     * Writes the persons as a Word file and returns its download url, or "" when none was written.
     */
    public static String appointEditorWordUrl(List<Person> persons) {
        return AppointEditorHelper.appointEditorWordUrl(persons);
    }
}
