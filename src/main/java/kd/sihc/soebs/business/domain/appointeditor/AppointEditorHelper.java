/*
 * Converts a Person to and from LRMX XML, writes it as a Word document, and copies it onto an
 * approval form record. Every path is driven by the ELEMENTS and ITEM_ELEMENTS tables: each row
 * gives an element name that is also the accessor suffix on Person or Person.Item, the form field
 * it maps to, and the Word label. For export, writeLrmx or writeWord turns each person into bytes,
 * and saveFiles names, de-duplicates and caches them, zipping when there are several, to return a
 * URL. For import, readLrmx builds a Person from XML, and setPersonToDyn then pushes it into the
 * form fields and into its resume and family entries.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * <p>Title:任免审批表编辑</p>
 * Writes persons as LRMX files (the XML of 任免审批表) and Word files, reads LRMX files, and fills
 * approval form records (soebs_appediform) with a person.
 */
public final class AppointEditorHelper {

    /**
     * Used only by saveFiles, to record a failure before it returns "".
     */
    private static final Log LOG = LogFactory.getLog(AppointEditorHelper.class);

    /** Seconds a written file stays in the temp-file cache. */
    private static final int FILE_TIMEOUT = 3600;

    /**
     * Marks the one element whose content is a list of Item children rather than text; readLrmx,
     * writeLrmx and writeWord each branch on it.
     */
    private static final String FAMILY = "JiaTingChengYuan";

    private static final String RESUME = "JianLi";

    /**
     * Together with FAMILY, this element is left out of the Word field table, which is why that
     * table has ELEMENTS.length - 2 rows.
     */
    private static final String PHOTO = "ZhaoPian";

    /**
     * The elements of an LRMX file in their order: element, field of the approval form (null when
     * held otherwise) and label of the Word file. Each element is a property of Person of its name.
     */
    private static final String[][] ELEMENTS = {
        {"XingMing", "username", "姓名"}, {"XingBie", "gender", "性别"}, {"ChuShengNianYue", "birthdate", "出生年月"},
        {"MinZu", "nation", "民族"}, {"JiGuan", "nativeplace", "籍贯"}, {"ChuShengDi", "birthplace", "出生地"},
        {"RuDangShiJian", "joinpartydate", "入党时间"}, {"CanJiaGongZuoShiJian", "workdate", "参加工作时间"},
        {"JianKangZhuangKuang", "heacondition", "健康状况"}, {"ZhuanYeJiShuZhiWu", "proprofession", "专业技术职务"},
        {"ShuXiZhuanYeYouHeZhuanChang", "specialty", "熟悉专业有何专长"},
        {"QuanRiZhiJiaoYu_XueLi", "fulltimedu", "全日制教育学历"}, {"QuanRiZhiJiaoYu_XueWei", "fulltimedegr", "全日制教育学位"},
        {"QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi", "fullschooledu", "全日制教育学历毕业院校系及专业"},
        {"QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi", "fullschooldegr", "全日制教育学位毕业院校系及专业"},
        {"ZaiZhiJiaoYu_XueLi", "inserviceedu", "在职教育学历"}, {"ZaiZhiJiaoYu_XueWei", "inserviceedr", "在职教育学位"},
        {"ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi", "inschooledu", "在职教育学历毕业院校系及专业"},
        {"ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi", "inschooledr", "在职教育学位毕业院校系及专业"},
        {"XianRenZhiWu", "curposition", "现任职务"}, {"NiRenZhiWu", "proposition", "拟任职务"},
        {"NiMianZhiWu", "proremposition", "拟免职务"}, {RESUME, null, "简历"},
        {"JiangChengQingKuang", "rewandpun", "奖惩情况"}, {"NianDuKaoHeJieGuo", "assreasons", "年度考核结果"},
        {"RenMianLiYou", "appreasons", "任免理由"}, {FAMILY, null, "家庭主要成员及重要社会关系"},
        {"ChengBaoDanWei", "repunit", "呈报单位"}, {"JiSuanNianLingShiJian", "calagetime", "计算年龄时间"},
        {"TianBiaoShiJian", "writedate", "填表时间"}, {"TianBiaoRen", "writer", "填表人"},
        {"ShenFenZheng", "idcard", "身份证号"}, {PHOTO, null, "照片"}};

    /** The elements of a family member (Item of JiaTingChengYuan), their family entry fields and labels. */
    private static final String[][] ITEM_ELEMENTS = {{"ChengWei", "memtitle", "称谓"}, {"XingMing", "menname", "姓名"},
        {"ChuShengRiQi", "membirth", "出生日期"}, {"ZhengZhiMianMao", "mempolitlook", "政治面貌"},
        {"GongZuoDanWeiJiZhiWu", "memunit", "工作单位及职务"}};

    /** Date fields of the form shown as dates beside their text fields. */
    private static final Map<String, String> DATE_FIELDS = new HashMap<>();

    /** A resume line: "yyyy.MM--yyyy.MM  text", the end may be empty. */
    private static final Pattern RESUME_LINE =
        Pattern.compile("^\\s*(\\d{4}\\.\\d{1,2})\\s*-{1,2}\\s*(\\d{4}\\.\\d{1,2})?\\s*(.*)$");

    static {
        // Each key is a form field from ELEMENTS; setPersonToDyn also writes parseDate of its text
        // into the mapped field. For example, "1985.03" in birthdate puts March 1985 into
        // birthdatedis.
        DATE_FIELDS.put("birthdate", "birthdatedis");
        DATE_FIELDS.put("workdate", "workdatedis");
        DATE_FIELDS.put("calagetime", "calagetimedis");
        DATE_FIELDS.put("writedate", "writedatedis");
    }

    private AppointEditorHelper() {
    }

    /**
     * Writes each person as an LRMX file named 姓名_工号.lrmx, several in one zip, and returns the
     * download url; "" when there is none.
     */
    public static String appointEditorUrl(List<Person> persons) {
        // The method reference satisfies PersonFileWriter, so any checked exception from writeLrmx
        // is caught in saveFiles and turned into "".
        return saveFiles(persons, ".lrmx", AppointEditorHelper::writeLrmx);
    }

    /**
     * Writes each person as a Word file named 姓名_工号.docx, several in one zip, and returns the
     * download url; "" when there is none or it could not be written.
     */
    public static String appointEditorWordUrl(List<Person> persons) {
        return saveFiles(persons, ".docx", AppointEditorHelper::writeWord);
    }

    public static List<Person> getPersonObject(List<Map<String, Object>> personParams) {
        return AppointEdiFormHelper.getPersonObject(personParams);
    }

    /**
     * Fills the person fields of the records from the system data, as the form page shows them
     * (AppEdiFormService.setRealTimeField).
     */
    public static void setPersonInfoToDO(DynamicObject[] appEdiForms) {
        ServiceFactory.getService(AppEdiFormService.class).setRealTimeField(appEdiForms);
    }

    /**
     * Sets the person on the approval form: its fields, the resume entry (conentryentity) from the
     * resume lines, the family entry (entryentity) and the picture (the Base64 photo is stored in the
     * image file service).
     */
    public static void setPersonToDyn(Person person, DynamicObject form) {
        // Only rows with a form field are copied here. RESUME, FAMILY and PHOTO have a null field
        // and are handled by the entry and picture steps below.
        for (String[] element : ELEMENTS) {
            String field = element[1];
            if (field == null) {
                continue;
            }
            // The cast assumes the getter returns a String; a getter of any other type fails here
            // with ClassCastException.
            String value = (String) property(person, element[0]);
            form.set(field, value);
            if (DATE_FIELDS.containsKey(field)) {
                // The date field is rewritten together with its text field, so the two stay in
                // step each time this method runs.
                form.set(DATE_FIELDS.get(field), parseDate(value));
            }
        }
        // Both entry helpers clear their collection first, so calling setPersonToDyn again
        // replaces the rows instead of appending to them.
        setResume(person.getJianLi(), form.getDynamicObjectCollection("conentryentity"));
        setFamily(person.getJiaTingChengYuan(), form.getDynamicObjectCollection("entryentity"));
        // A Base64 photo takes priority: it is MIME-decoded, so embedded line breaks are
        // tolerated, then uploaded under a new random path, and that path is stored. Only when the
        // photo text is empty is TouXiangUrl used instead.
        form.set("picturefield", HRStringUtils.isNotEmpty(person.getZhaoPian())
            ? uploadPhoto(Base64.getMimeDecoder().decode(person.getZhaoPian())) : person.getTouXiangUrl());
    }

    /**
     * Reads an LRMX file into a person.
     */
    public static Person readLrmx(InputStream in) throws Exception {
        // Only direct children of the root are indexed by name; if a name repeats, the last
        // element wins because children overwrites earlier map entries.
        Map<String, Element> elements = children(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        Person person = new Person();
        for (String[] element : ELEMENTS) {
            Element node = elements.get(element[0]);
            // An element missing from the file leaves that Person property at its default, so a
            // partial file still reads.
            if (node == null) {
                continue;
            }
            if (FAMILY.equals(element[0])) {
                List<Person.Item> items = new ArrayList<>();
                // Every element child of the family element is read as an Item whatever its tag
                // name; text nodes between items are skipped.
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) {
                        Map<String, Element> itemElements = children((Element) child);
                        Person.Item item = new Person.Item();
                        for (String[] itemElement : ITEM_ELEMENTS) {
                            // A missing or empty child element becomes null through text, so an
                            // item field is never set to "".
                            setProperty(item, itemElement[0], text(itemElements.get(itemElement[0])));
                        }
                        items.add(item);
                    }
                }
                person.setJiaTingChengYuan(items);
            } else {
                // This branch also covers RESUME and PHOTO: their raw text is passed to setJianLi
                // and setZhaoPian through setProperty.
                setProperty(person, element[0], text(node));
            }
        }
        return person;
    }

    private static byte[] writeLrmx(Person person) throws Exception {
        // The tree is built in ELEMENTS order, so the file always lists elements in table order
        // and writes every element, even an empty one.
        org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("Person");
        document.appendChild(root);
        for (String[] element : ELEMENTS) {
            Element node = document.createElement(element[0]);
            root.appendChild(node);
            if (FAMILY.equals(element[0])) {
                for (Person.Item item : family(person)) {
                    Element itemNode = document.createElement("Item");
                    node.appendChild(itemNode);
                    for (String[] itemElement : ITEM_ELEMENTS) {
                        Element child = document.createElement(itemElement[0]);
                        // An element left empty here is read back as null by readLrmx through
                        // text.
                        child.setTextContent((String) property(item, itemElement[0]));
                        itemNode.appendChild(child);
                    }
                }
            } else {
                node.setTextContent((String) property(person, element[0]));
            }
        }
        // A transformer with no stylesheet copies the DOM unchanged; only the encoding and
        // indentation of the output are set.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    /**
     * The Word file: the title, the photo, a table of the form's fields (the resume line by line)
     * and the table of the family members.
     */
    private static byte[] writeWord(Person person) throws Exception {
        // Try-with-resources closes the document and the stream even when writing fails; the
        // exception still reaches saveFiles.
        try (XWPFDocument document = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XWPFParagraph title = document.createParagraph();
            title.setAlignment(ParagraphAlignment.CENTER);
            XWPFRun titleRun = title.createRun();
            titleRun.setBold(true);
            titleRun.setFontSize(18);
            // label looks up localized text under the key AppointEditorHelper_ plus an index. The
            // title uses 0, table rows use their ELEMENTS index plus one, the family heading uses
            // ELEMENTS.length + 1, and the family columns continue from ELEMENTS.length + 2.
            titleRun.setText(label("干部任免审批表", 0));
            if (HRStringUtils.isNotEmpty(person.getZhaoPian())) {
                byte[] photo = Base64.getMimeDecoder().decode(person.getZhaoPian());
                // PNG files start with 0x89 'P'; any other photo is taken as JPEG.
                int type = photo.length > 1 && photo[0] == (byte) 0x89 && photo[1] == 'P'
                    ? Document.PICTURE_TYPE_PNG : Document.PICTURE_TYPE_JPEG;
                XWPFParagraph photoParagraph = document.createParagraph();
                photoParagraph.setAlignment(ParagraphAlignment.RIGHT);
                // The picture is sized at 90 by 112 points, converted to EMU, the unit the Word
                // picture size takes.
                photoParagraph.createRun().addPicture(new ByteArrayInputStream(photo), type, "photo",
                    Units.toEMU(90), Units.toEMU(112));
            }
            // Every element but the family and the photo is a row: label and value.
            XWPFTable table = document.createTable(ELEMENTS.length - 2, 2);
            // row advances only for included elements, while i keeps the ELEMENTS index for the
            // label key. For example, ChengBaoDanWei (index 27, just after FAMILY) fills row 26
            // with key AppointEditorHelper_28, and ShenFenZheng (index 31) fills row 30, the last
            // of the 31 rows.
            int row = 0;
            for (int i = 0; i < ELEMENTS.length; i++) {
                if (FAMILY.equals(ELEMENTS[i][0]) || PHOTO.equals(ELEMENTS[i][0])) {
                    continue;
                }
                setCellText(table.getRow(row).getCell(0), label(ELEMENTS[i][2], i + 1));
                // Multi-line values such as the resume keep their line breaks, because setCellText
                // turns each newline into a break within the run.
                setCellText(table.getRow(row++).getCell(1), (String) property(person, ELEMENTS[i][0]));
            }
            document.createParagraph().createRun().setText(label("家庭主要成员及重要社会关系", ELEMENTS.length + 1));
            List<Person.Item> family = family(person);
            // The table has one header row plus one row per member, so with no family it still has
            // its header.
            XWPFTable familyTable = document.createTable(family.size() + 1, ITEM_ELEMENTS.length);
            for (int col = 0; col < ITEM_ELEMENTS.length; col++) {
                setCellText(familyTable.getRow(0).getCell(col), label(ITEM_ELEMENTS[col][2], ELEMENTS.length + 2 + col));
                for (int i = 0; i < family.size(); i++) {
                    setCellText(familyTable.getRow(i + 1).getCell(col),
                        (String) property(family.get(i), ITEM_ELEMENTS[col][0]));
                }
            }
            table.setWidth("100%");
            familyTable.setWidth("100%");
            document.write(out);
            return out.toByteArray();
        }
    }

    /** The written file of a person. */
    private interface PersonFileWriter {
        /**
         * Lets saveFiles accept writeLrmx or writeWord; unlike a plain Function, write may throw
         * checked exceptions.
         */
        byte[] write(Person person) throws Exception;
    }

    /**
     * Writes the persons' files and keeps them in the temp-file cache: one file as it is, several in
     * a zip. Returns the download url, or "" when nothing was written.
     */
    private static String saveFiles(List<Person> persons, String extension, PersonFileWriter writer) {
        if (persons == null || persons.isEmpty()) {
            return "";
        }
        try {
            // A LinkedHashMap keeps the persons' order, so zip entries follow the input order and
            // the single-file case takes the only entry.
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (Person person : persons) {
                // Without a GongHao the name is XingMing alone; string concatenation turns a null
                // XingMing into "null" in the name.
                String name = HRStringUtils.isEmpty(person.getGongHao()) ? person.getXingMing()
                    : person.getXingMing() + "_" + person.getGongHao();
                String fileName = name + extension;
                // Repeated names get a counter starting at 2: a second name_7.lrmx becomes
                // name_7(2).lrmx and a third name_7(3).lrmx. No file is overwritten, and the zip
                // never gets a duplicate entry name.
                for (int n = 2; files.containsKey(fileName); n++) {
                    fileName = name + "(" + n + ")" + extension;
                }
                files.put(fileName, writer.write(person));
            }
            // A single file is cached under its own name, with no zip around it.
            if (files.size() == 1) {
                Map.Entry<String, byte[]> file = files.entrySet().iterator().next();
                return CacheFactory.getCommonCacheFactory().getTempFileCache().saveByteAsUrl(file.getKey(), file.getValue(),
                    FILE_TIMEOUT);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Closing the ZipOutputStream writes the end of the archive, so out is read only after
            // this block.
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(file.getKey()));
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            }
            String zipName = ResManager.loadKDString("干部任免审批表", "AppointEditorHelper_0", "sihc-soebs-business") + ".zip";
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveByteAsUrl(zipName, out.toByteArray(),
                FILE_TIMEOUT);
        } catch (Exception e) {
            // Any failure, whether in writing, zipping or caching, drops the whole result and
            // returns "", the same value as for an empty list.
            LOG.error("AppointEditorHelper.saveFiles error:", e);
            return "";
        }
    }

    /**
     * The resume lines as rows: start and end month and the text. A line without dates continues
     * the text of the row before.
     */
    private static void setResume(String resume, DynamicObjectCollection rows) {
        rows.clear();
        if (HRStringUtils.isEmpty(resume)) {
            return;
        }
        // Splits on LF or CRLF, so files from either line-ending convention give the same rows.
        for (String line : resume.split("\\r?\\n")) {
            Matcher matcher = RESUME_LINE.matcher(line);
            // For "2001.09--2005.07  Studied" the groups are 2001.09, 2005.07 and "Studied". For
            // "2005.07-  text" the end group is absent, and its null is passed on to the end date
            // as is.
            if (matcher.matches()) {
                DynamicObject row = rows.addNew();
                row.set("constartdate", DateUtils.parseDate(matcher.group(1), "yyyy.MM"));
                row.set("conenddate", DateUtils.parseDate(matcher.group(2), "yyyy.MM"));
                row.set("concontent", matcher.group(3).trim());
            } else if (!line.trim().isEmpty()) {
                // A line without dates that comes before any dated line starts its own undated
                // row; blank lines are dropped.
                DynamicObject row = rows.isEmpty() ? rows.addNew() : rows.get(rows.size() - 1);
                String content = row.getString("concontent");
                row.set("concontent", HRStringUtils.isEmpty(content) ? line.trim() : content + "\n" + line.trim());
            }
        }
    }

    /**
     * The family members as rows; relation and political status are also set from the base data of
     * those names.
     */
    private static void setFamily(List<Person.Item> items, DynamicObjectCollection rows) {
        rows.clear();
        if (items == null) {
            return;
        }
        for (Person.Item item : items) {
            DynamicObject row = rows.addNew();
            for (String[] element : ITEM_ELEMENTS) {
                // Copies each Item string to its entry field by reflection; membirth keeps the raw
                // text, and membirthdis below receives the parsed date.
                row.set(element[1], property(item, element[0]));
            }
            row.set("membirthdis", parseDate(item.getChuShengRiQi()));
            // This runs one query per non-empty name per member, with an exact match on name; an
            // empty name skips the query and sets null.
            row.set("memberrel", baseDataByName("hbss_memberrelation", item.getChengWei()));
            row.set("mempolstatus", baseDataByName("hbss_politicalstatus", item.getZhengZhiMianMao()));
        }
    }

    private static DynamicObject baseDataByName(String entity, String name) {
        return HRStringUtils.isEmpty(name) ? null
            : new HRBaseServiceHelper(entity).queryOne("id,name", new QFilter("name", "=", name).toArray());
    }

    /** A date of the file: yyyyMM or yyyyMMdd, dots allowed ("1985.03"); null otherwise. */
    private static Date parseDate(String text) {
        // Dots are removed first. "1985.03.12" becomes "19850312", eight digits, parsed as
        // yyyyMMdd; "1985.03" becomes "198503", parsed as yyyyMM. A null input becomes "" and goes
        // down the yyyyMM path.
        String digits = text == null ? "" : text.replace(".", "").trim();
        return digits.length() == 8 ? DateUtils.parseDate(digits, "yyyyMMdd") : DateUtils.parseDate(digits, "yyyyMM");
    }

    private static String uploadPhoto(byte[] photo) {
        // A dashless random UUID gives every upload its own path, so repeated saves never collide.
        // The value returned by upload is what the form stores.
        String path = "/soebs/appediform/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        return FileServiceFactory.getImageFileService().upload(path, new ByteArrayInputStream(photo));
    }

    private static List<Person.Item> family(Person person) {
        // Returns an empty list for a null family, so the writers can loop without a null check.
        return person.getJiaTingChengYuan() == null ? Collections.emptyList() : person.getJiaTingChengYuan();
    }

    /** The child elements by name. */
    private static Map<String, Element> children(Element parent) {
        Map<String, Element> children = new HashMap<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.put(child.getNodeName(), (Element) child);
            }
        }
        return children;
    }

    /** The text of an element; null when it is missing or empty. */
    private static String text(Element element) {
        // Whitespace-only text is kept as it is; only a missing element or text of length zero
        // becomes null.
        return element == null || element.getTextContent().isEmpty() ? null : element.getTextContent();
    }

    private static void setCellText(XWPFTableCell cell, String text) {
        // Adds a single run to the cell's first paragraph; each later line is preceded by a break
        // in that run, so "a\nb" gives a, a break, then b. Null text leaves the run empty.
        XWPFRun run = cell.getParagraphs().get(0).createRun();
        String[] lines = text == null ? new String[0] : text.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                run.addBreak();
            }
            run.setText(lines[i]);
        }
    }

    private static String label(String text, int index) {
        // Every label is looked up in the same resource project, keyed only by its index, so an
        // index must not be reused for different text.
        return ResManager.loadKDString(text, "AppointEditorHelper_" + index, "sihc-soebs-business");
    }

    /** The value of the property of the bean named after the element (getXingMing for XingMing). */
    private static Object property(Object bean, String element) {
        try {
            // The getter is looked up by name on every call, e.g. XingMing calls getXingMing; only
            // public methods are found. A missing getter becomes an IllegalStateException, which
            // saveFiles turns into "" and the other callers let propagate.
            return bean.getClass().getMethod("get" + element).invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setProperty(Object bean, String element, String value) {
        try {
            // The setter must take exactly one String parameter; a setter of any other type is not
            // found and fails the same way as a missing getter.
            bean.getClass().getMethod("set" + element, String.class).invoke(bean, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
