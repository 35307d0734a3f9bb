// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Attachments of records (their attachment panels). Each attachment is a row of the store entity
 * "bos_attachment" (fields: entitynum, billpkid (text), attachmentpanel, uid, name, url, path, size, type,
 * description, createtime); its file is kept in the attachment file service under
 * "/&lt;entity&gt;/&lt;pk&gt;/&lt;uid&gt;/&lt;name&gt;" and its url is that file's download address.
 */
public final class AttachmentServiceHelper {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("bos_attachment");

    /**
     * Stores the attachments of a record. Each map gives uid, name, url, size, type and
     * description; a url of the temp file cache is copied into the file service. An attachment
     * whose uid the record already has replaces it.
     */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        for (Map<String, Object> attachment : attachments) {
            String uid = String.valueOf(attachment.get("uid"));
            String name = (String) attachment.get("name");
            String url = (String) attachment.get("url");
            String path = "/" + formId + "/" + pkId + "/" + uid + "/" + name;
            try (InputStream in = fileService.getInputStream(url)) {
                fileService.upload(path, in);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            HELPER.deleteByFilter(recordFilter(formId, pkId, attachKey, uid));
            DynamicObject row = HELPER.generateEmptyDynamicObject();
            row.set("entitynum", formId);
            row.set("billpkid", String.valueOf(pkId));
            row.set("attachmentpanel", attachKey);
            row.set("uid", uid);
            row.set("name", name);
            row.set("path", path);
            row.set("url", downloadUrl(path));
            row.set("size", fileService.getFileSize(path));
            row.set("type", attachment.get("type"));
            row.set("description", attachment.get("description"));
            row.set("createtime", new Date());
            HELPER.saveOne(row);
        }
    }

    /**
     * The attachments of a record in the order they were stored, as maps of attPkId (the row's id),
     * uid, name, url, size, type, description, lastModified, status, entityNum, billPkId and
     * fattachmentpanel.
     *
     * @param tempUrl true to give each url as a fresh temp-file-cache copy (a download address)
     *                instead of the file service address
     */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey, boolean tempUrl) {
        DynamicObject[] rows = HELPER.query("entitynum,billpkid,attachmentpanel,uid,name,url,path,size,type,description,createtime",
                recordFilter(formId, pkId, attachKey, null), "createtime asc");
        List<Map<String, Object>> attachments = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            Map<String, Object> attachment = new HashMap<>(16);
            String url = row.getString("url");
            if (tempUrl) {
                url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(row.getString("name"),
                        FileServiceFactory.getAttachmentFileService().getInputStream(row.getString("path")), 7200);
            }
            attachment.put("attPkId", row.getPkValue());
            attachment.put("uid", row.getString("uid"));
            attachment.put("name", row.getString("name"));
            attachment.put("url", url);
            attachment.put("size", row.get("size"));
            attachment.put("type", row.getString("type"));
            attachment.put("description", row.getString("description"));
            Date created = row.getDate("createtime");
            attachment.put("lastModified", created == null ? null : created.getTime());
            attachment.put("status", "success");
            attachment.put("entityNum", formId);
            attachment.put("billPkId", pkId);
            attachment.put("fattachmentpanel", attachKey);
            attachments.add(attachment);
        }
        return attachments;
    }

    /** Removes one attachment of a record, its row and its file. */
    public static void remove(String formId, Object pkId, Object uid) {
        QFilter[] filters = recordFilter(formId, pkId, null, String.valueOf(uid));
        for (DynamicObject row : HELPER.query("path", filters)) {
            FileServiceFactory.getAttachmentFileService().delete(row.getString("path"));
        }
        HELPER.deleteByFilter(filters);
    }

    private static QFilter[] recordFilter(String formId, Object pkId, String attachKey, String uid) {
        QFilter filter = new QFilter("entitynum", "=", formId).and(new QFilter("billpkid", "=", String.valueOf(pkId)));
        if (attachKey != null) {
            filter.and(new QFilter("attachmentpanel", "=", attachKey));
        }
        if (uid != null) {
            filter.and(new QFilter("uid", "=", uid));
        }
        return new QFilter[]{filter};
    }

    /** The download address of a stored file; each path segment is URL-encoded, the slashes stay. */
    private static String downloadUrl(String path) {
        StringBuilder url = new StringBuilder(UrlService.getDomainContextUrl()).append("/attachment/download.do?path=");
        try {
            for (String segment : path.substring(1).split("/")) {
                url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
