/*
 * A plain data holder with no checks: every property starts null and keeps whatever string its
 * setter gets, so its formats depend on who builds it. AppointEdiFormHelper fills it in two ways.
 * genPersonObjectByDyn copies stored approval-form fields as they are, while getPersonObject
 * formats HR master data. An IAppointPersonService may then replace the list before it is written.
 * The family list is the only property that is not a String; it holds Item rows and is stored by
 * reference, so later changes to that list show through.
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title:任免审批表人员</p>
 * The person of an LRMX file (任免审批表). Each property holds one element of the file and is named
 * in pinyin after it; fastjson reads and writes it as a plain bean.
 */
public class Person implements Serializable {
    /**
     * Kept at 1 so that serialized instances stay readable; changing it makes earlier serialized
     * forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /** 姓名 */
    private String xingMing;

    /** 性别 */
    private String xingBie;

    /** 出生年月 */
    private String chuShengNianYue;

    /** 民族 */
    private String minZu;

    /** 籍贯 */
    private String jiGuan;

    /** 出生地 */
    private String chuShengDi;

    /** 入党时间 */
    private String ruDangShiJian;

    /** 参加工作时间 */
    private String canJiaGongZuoShiJian;

    /** 健康状况 */
    private String jianKangZhuangKuang;

    /** 专业技术职务 */
    private String zhuanYeJiShuZhiWu;

    /** 熟悉专业有何专长 */
    private String shuXiZhuanYeYouHeZhuanChang;

    /** 全日制教育学历 */
    private String quanRiZhiJiaoYu_XueLi;

    /** 全日制教育学位 */
    private String quanRiZhiJiaoYu_XueWei;

    /** 全日制教育学历的毕业院校系及专业 */
    private String quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;

    /** 全日制教育学位的毕业院校系及专业 */
    private String quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;

    /** 在职教育学历 */
    private String zaiZhiJiaoYu_XueLi;

    /** 在职教育学位 */
    private String zaiZhiJiaoYu_XueWei;

    /** 在职教育学历的毕业院校系及专业 */
    private String zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;

    /** 在职教育学位的毕业院校系及专业 */
    private String zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;

    /** 现任职务 */
    private String xianRenZhiWu;

    /** 拟任职务 */
    private String niRenZhiWu;

    /** 拟免职务 */
    private String niMianZhiWu;

    /** 简历 */
    private String jianLi;

    /** 奖惩情况 */
    private String jiangChengQingKuang;

    /** 年度考核结果 */
    private String nianDuKaoHeJieGuo;

    /** 任免理由 */
    private String renMianLiYou;

    /** 家庭主要成员及重要社会关系 */
    private List<Item> jiaTingChengYuan;

    /** 呈报单位 */
    private String chengBaoDanWei;

    /** 计算年龄时间 */
    private String jiSuanNianLingShiJian;

    /** 填表时间 */
    private String tianBiaoShiJian;

    /** 填表人 */
    private String tianBiaoRen;

    /** 身份证号 */
    private String shenFenZheng;

    /** 照片，Base64 编码 */
    private String zhaoPian;

    /** 头像地址 */
    private String touXiangUrl;

    /** 工号 */
    private String gongHao;

    /** 来源 */
    private String resource;

    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    /**
     * From system data this is the text of gender.name, not the gender id; from a stored form it
     * is the stored gender string.
     */
    public String getXingBie() {
        return xingBie;
    }

    public void setXingBie(String xingBie) {
        this.xingBie = xingBie;
    }

    /**
     * getPersonObject writes the birthday in the pattern "yyyyMM", year then two-digit month with
     * no separator; a stored form gives its birthdate string unchanged.
     */
    public String getChuShengNianYue() {
        return chuShengNianYue;
    }

    public void setChuShengNianYue(String chuShengNianYue) {
        this.chuShengNianYue = chuShengNianYue;
    }

    /**
     * From system data, the name of the person's folk.
     */
    public String getMinZu() {
        return minZu;
    }

    public void setMinZu(String minZu) {
        this.minZu = minZu;
    }

    public String getJiGuan() {
        return jiGuan;
    }

    public void setJiGuan(String jiGuan) {
        this.jiGuan = jiGuan;
    }

    public String getChuShengDi() {
        return chuShengDi;
    }

    public void setChuShengDi(String chuShengDi) {
        this.chuShengDi = chuShengDi;
    }

    /**
     * Also in the "yyyyMM" pattern when built from system data.
     */
    public String getRuDangShiJian() {
        return ruDangShiJian;
    }

    public void setRuDangShiJian(String ruDangShiJian) {
        this.ruDangShiJian = ruDangShiJian;
    }

    /**
     * From system data, the begin-service date from soecs_cafilenontsprop, or else from
     * hrpi_perserlen, as "yyyyMM"; it is "" when neither has a row.
     */
    public String getCanJiaGongZuoShiJian() {
        return canJiaGongZuoShiJian;
    }

    public void setCanJiaGongZuoShiJian(String canJiaGongZuoShiJian) {
        this.canJiaGongZuoShiJian = canJiaGongZuoShiJian;
    }

    public String getJianKangZhuangKuang() {
        return jianKangZhuangKuang;
    }

    public void setJianKangZhuangKuang(String jianKangZhuangKuang) {
        this.jianKangZhuangKuang = jianKangZhuangKuang;
    }

    public String getZhuanYeJiShuZhiWu() {
        return zhuanYeJiShuZhiWu;
    }

    public void setZhuanYeJiShuZhiWu(String zhuanYeJiShuZhiWu) {
        this.zhuanYeJiShuZhiWu = zhuanYeJiShuZhiWu;
    }

    public String getShuXiZhuanYeYouHeZhuanChang() {
        return shuXiZhuanYeYouHeZhuanChang;
    }

    public void setShuXiZhuanYeYouHeZhuanChang(String shuXiZhuanYeYouHeZhuanChang) {
        this.shuXiZhuanYeYouHeZhuanChang = shuXiZhuanYeYouHeZhuanChang;
    }

    /**
     * From system data, the education name of the full-time record with the latest admission date;
     * it stays null when the person has none.
     */
    public String getQuanRiZhiJiaoYu_XueLi() {
        return quanRiZhiJiaoYu_XueLi;
    }

    public void setQuanRiZhiJiaoYu_XueLi(String quanRiZhiJiaoYu_XueLi) {
        this.quanRiZhiJiaoYu_XueLi = quanRiZhiJiaoYu_XueLi;
    }

    public String getQuanRiZhiJiaoYu_XueWei() {
        return quanRiZhiJiaoYu_XueWei;
    }

    public void setQuanRiZhiJiaoYu_XueWei(String quanRiZhiJiaoYu_XueWei) {
        this.quanRiZhiJiaoYu_XueWei = quanRiZhiJiaoYu_XueWei;
    }

    /**
     * When built from system data, this and the degree school property hold the same
     * school-and-major text from one record: school "A" with major "B" gives "AB".
     */
    public String getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public void setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this.quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public void setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this.quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    /**
     * The in-service properties come from the latest record whose study form is anything other
     * than exactly 全日制.
     */
    public String getZaiZhiJiaoYu_XueLi() {
        return zaiZhiJiaoYu_XueLi;
    }

    public void setZaiZhiJiaoYu_XueLi(String zaiZhiJiaoYu_XueLi) {
        this.zaiZhiJiaoYu_XueLi = zaiZhiJiaoYu_XueLi;
    }

    public String getZaiZhiJiaoYu_XueWei() {
        return zaiZhiJiaoYu_XueWei;
    }

    public void setZaiZhiJiaoYu_XueWei(String zaiZhiJiaoYu_XueWei) {
        this.zaiZhiJiaoYu_XueWei = zaiZhiJiaoYu_XueWei;
    }

    public String getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public void setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this.zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public void setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this.zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    /**
     * From system data, the text of the latest-starting open-ended 1010 experience, or "" when
     * there is none.
     */
    public String getXianRenZhiWu() {
        return xianRenZhiWu;
    }

    public void setXianRenZhiWu(String xianRenZhiWu) {
        this.xianRenZhiWu = xianRenZhiWu;
    }

    public String getNiRenZhiWu() {
        return niRenZhiWu;
    }

    public void setNiRenZhiWu(String niRenZhiWu) {
        this.niRenZhiWu = niRenZhiWu;
    }

    public String getNiMianZhiWu() {
        return niMianZhiWu;
    }

    public void setNiMianZhiWu(String niMianZhiWu) {
        this.niMianZhiWu = niMianZhiWu;
    }

    /**
     * Lines are joined by '\n', each in the form "start--end  text". From system data an open end
     * is empty, giving "start--  text".
     */
    public String getJianLi() {
        return jianLi;
    }

    public void setJianLi(String jianLi) {
        this.jianLi = jianLi;
    }

    public String getJiangChengQingKuang() {
        return jiangChengQingKuang;
    }

    public void setJiangChengQingKuang(String jiangChengQingKuang) {
        this.jiangChengQingKuang = jiangChengQingKuang;
    }

    public String getNianDuKaoHeJieGuo() {
        return nianDuKaoHeJieGuo;
    }

    public void setNianDuKaoHeJieGuo(String nianDuKaoHeJieGuo) {
        this.nianDuKaoHeJieGuo = nianDuKaoHeJieGuo;
    }

    public String getRenMianLiYou() {
        return renMianLiYou;
    }

    public void setRenMianLiYou(String renMianLiYou) {
        this.renMianLiYou = renMianLiYou;
    }

    /**
     * Both builders in AppointEdiFormHelper always set a list here, possibly an empty one; a bean
     * built any other way may return null.
     */
    public List<Item> getJiaTingChengYuan() {
        return jiaTingChengYuan;
    }

    public void setJiaTingChengYuan(List<Item> jiaTingChengYuan) {
        this.jiaTingChengYuan = jiaTingChengYuan;
    }

    public String getChengBaoDanWei() {
        return chengBaoDanWei;
    }

    public void setChengBaoDanWei(String chengBaoDanWei) {
        this.chengBaoDanWei = chengBaoDanWei;
    }

    /**
     * From system data, today in the pattern "yyyyMMdd", the same value as the fill-in date.
     */
    public String getJiSuanNianLingShiJian() {
        return jiSuanNianLingShiJian;
    }

    public void setJiSuanNianLingShiJian(String jiSuanNianLingShiJian) {
        this.jiSuanNianLingShiJian = jiSuanNianLingShiJian;
    }

    public String getTianBiaoShiJian() {
        return tianBiaoShiJian;
    }

    public void setTianBiaoShiJian(String tianBiaoShiJian) {
        this.tianBiaoShiJian = tianBiaoShiJian;
    }

    /**
     * From system data, the user name of the current request.
     */
    public String getTianBiaoRen() {
        return tianBiaoRen;
    }

    public void setTianBiaoRen(String tianBiaoRen) {
        this.tianBiaoRen = tianBiaoRen;
    }

    /**
     * From system data, the number of the person's hrpi_percre row, or "" when there is none.
     */
    public String getShenFenZheng() {
        return shenFenZheng;
    }

    public void setShenFenZheng(String shenFenZheng) {
        this.shenFenZheng = shenFenZheng;
    }

    /**
     * genPersonObjectByDyn sets this only when the mode is not "1". getPersonObject does not set
     * it and fills the url instead.
     */
    public String getZhaoPian() {
        return zhaoPian;
    }

    public void setZhaoPian(String zhaoPian) {
        this.zhaoPian = zhaoPian;
    }

    /**
     * From a stored form this is set only in mode "1"; getPersonObject always sets it to the
     * person's headsculpture value.
     */
    public String getTouXiangUrl() {
        return touXiangUrl;
    }

    public void setTouXiangUrl(String touXiangUrl) {
        this.touXiangUrl = touXiangUrl;
    }

    /**
     * The person's number from system data, or the form's personnum.
     */
    public String getGongHao() {
        return gongHao;
    }

    public void setGongHao(String gongHao) {
        this.gongHao = gongHao;
    }

    /**
     * Copied from the input as it is, without interpretation.
     */
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * One row of the family members and important social relations.
     */
    public static class Item implements Serializable {
        /**
         * Serves the same role for the family rows as the outer serialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        /** 称谓 */
        private String chengWei;

        /** 姓名 */
        private String xingMing;

        /** 出生日期 */
        private String chuShengRiQi;

        /** 政治面貌 */
        private String zhengZhiMianMao;

        /** 工作单位及职务 */
        private String gongZuoDanWeiJiZhiWu;

        /**
         * From system data, the name of the member's relation; from a stored form, the memtitle
         * text.
         */
        public String getChengWei() {
            return chengWei;
        }

        public void setChengWei(String chengWei) {
            this.chengWei = chengWei;
        }

        public String getXingMing() {
            return xingMing;
        }

        public void setXingMing(String xingMing) {
            this.xingMing = xingMing;
        }

        /**
         * From system data, the member's birthday as "yyyyMM"; from a stored form, the stored
         * membirth string.
         */
        public String getChuShengRiQi() {
            return chuShengRiQi;
        }

        public void setChuShengRiQi(String chuShengRiQi) {
            this.chuShengRiQi = chuShengRiQi;
        }

        /**
         * From system data, the name of the member's political status.
         */
        public String getZhengZhiMianMao() {
            return zhengZhiMianMao;
        }

        public void setZhengZhiMianMao(String zhengZhiMianMao) {
            this.zhengZhiMianMao = zhengZhiMianMao;
        }

        public String getGongZuoDanWeiJiZhiWu() {
            return gongZuoDanWeiJiZhiWu;
        }

        public void setGongZuoDanWeiJiZhiWu(String gongZuoDanWeiJiZhiWu) {
            this.gongZuoDanWeiJiZhiWu = gongZuoDanWeiJiZhiWu;
        }
    }
}
