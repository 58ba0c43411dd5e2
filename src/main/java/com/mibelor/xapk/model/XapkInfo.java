/*
 * Gson model of an XAPK manifest. Top-level fields map snake_case JSON keys through
 * @SerializedName, and three nested static classes hold the per-locale name object, the split APK
 * entries and the expansion entries. Gson writes the fields directly by reflection, so the getters
 * and setters serve callers only. A key absent from the JSON leaves an object or list field null
 * and a numeric field zero. Version and SDK values stay strings and are never parsed here.
 */
package com.mibelor.xapk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XapkInfo {

    private String icon;
    /**
     * The nested locales_name object becomes a LocalesNameBean; keys inside it that match no field
     * are skipped by Gson.
     */
    @SerializedName("locales_name")
    private LocalesNameBean localesName;
    /**
     * Held as a String although it carries a number; Gson also accepts a JSON number here and
     * stores its text.
     */
    @SerializedName("min_sdk_version")
    private String minSdkVersion;


    /**
     * Plain key name, read as-is.
     */
    private String name;
    /**
     * Read from package_name; null if the manifest omits it.
     */
    @SerializedName("package_name")
    private String packageName;
    /**
     * Same string treatment as minSdkVersion.
     */
    @SerializedName("target_sdk_version")
    private String targetSdkVersion;
    /**
     * A long, so sizes above the int limit of 2147483647 bytes still fit; an absent key reads as
     * 0.
     */
    @SerializedName("total_size")
    private long totalSize;
    /**
     * A String, so comparing codes as text misorders them: "10" sorts before "9". Callers must
     * parse the value to compare it numerically.
     */
    @SerializedName("version_code")
    private String versionCode;
    @SerializedName("version_name")
    private String versionName;
    /**
     * An int that reads as 0 when the key is absent; a fractional value such as 1.5 makes Gson
     * fail with a JsonSyntaxException.
     */
    @SerializedName("xapk_version")
    private int xapkVersion;
    /**
     * Gson fills this with an ArrayList of ExpansionsBean; the field is null when the key is
     * missing.
     */
    private List<ExpansionsBean> expansions;
    private List<String> permissions;
    /**
     * Array under split_apks, one SplitApksBean per element.
     */
    @SerializedName("split_apks")
    private List<SplitApksBean> splitApks;
    /**
     * Plain strings from split_configs, kept in JSON order.
     */
    @SerializedName("split_configs")
    private List<String> splitConfigs;

    /**
     * Returns the stored list itself, so the caller's changes to it show through this object.
     */
    public List<ExpansionsBean> getExpansions() {
        return expansions;
    }

    public String getIcon() {
        return icon;
    }

    public LocalesNameBean getLocalesName() {
        return localesName;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Same list reference as the field; null if split_apks was absent.
     */
    public List<SplitApksBean> getSplitApks() {
        return splitApks;
    }

    public List<String> getSplitConfigs() {
        return splitConfigs;
    }

    public String getTargetSdkVersion() {
        return targetSdkVersion;
    }

    /**
     * Zero can mean either an absent key or a real size of zero; the two cases can't be told
     * apart.
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Raw text from the manifest, not a number.
     */
    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * 0 when xapk_version is missing.
     */
    public int getXapkVersion() {
        return xapkVersion;
    }

    /**
     * Stores the given reference without copying it; later edits to that list show up here.
     */
    public void setExpansions(List<ExpansionsBean> expansions) {
        this.expansions = expansions;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLocalesName(LocalesNameBean localesName) {
        this.localesName = localesName;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Same reference semantics as setExpansions.
     */
    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setSplitApks(List<SplitApksBean> splitApks) {
        this.splitApks = splitApks;
    }

    public void setSplitConfigs(List<String> splitConfigs) {
        this.splitConfigs = splitConfigs;
    }

    public void setTargetSdkVersion(String targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    /**
     * Gson does not call setters, so side effects added here would not run during parsing.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setXapkVersion(int xapkVersion) {
        this.xapkVersion = xapkVersion;
    }


    public static class LocalesNameBean {

        private String af;
        private String am;
        private String ar;
        private String as;
        private String az;
        private String be;
        private String bg;
        private String bn;
        private String bs;
        private String ca;
        private String cs;
        private String da;
        private String de;
        private String el;
        private String en;
        @SerializedName("en-AU")
        private String enAU;
        @SerializedName("en-CA")
        private String enCA;
        @SerializedName("en-GB")
        private String enGB;
        @SerializedName("en-IN")
        private String enIN;
        @SerializedName("en-SG")
        private String enSG;
        @SerializedName("en-XC")
        private String enXC;
        private String es;
        /**
         * Region keys and the bare es key are separate fields with no link between them.
         */
        @SerializedName("es-ES")
        private String esES;
        @SerializedName("es-US")
        private String esUS;
        private String et;
        private String eu;
        private String fa;
        private String fi;
        private String fr;
        @SerializedName("fr-CA")
        private String frCA;
        private String gl;
        private String gu;
        private String hi;
        private String hr;
        private String hu;
        private String hy;
        private String id;
        private String in;
        private String is;
        private String it;
        private String iw;
        private String ja;
        private String ka;
        private String kk;
        private String km;
        private String kn;
        private String ko;
        private String ky;
        private String lo;
        private String lt;
        private String lv;
        private String mk;
        private String ml;
        private String mn;
        private String mr;
        private String ms;
        private String my;
        private String nb;
        private String ne;
        private String nl;
        private String or;
        private String pa;
        private String pl;
        private String pt;
        @SerializedName("pt-BR")
        private String ptBR;
        @SerializedName("pt-PT")
        private String ptPT;
        private String ro;
        private String ru;
        private String si;
        private String sk;
        private String sl;
        private String sq;
        private String sr;
        /**
         * Matching is exact and case-sensitive, so a key written sr-latn would not bind to this
         * field.
         */
        @SerializedName("sr-Latn")
        private String srLatn;
        private String sv;
        private String sw;
        private String ta;
        private String te;
        private String th;
        private String tl;
        private String tr;
        private String uk;
        private String ur;
        private String uz;
        private String vi;
        private String zh;
        /**
         * zh, zh-CN, zh-HK and zh-TW are independent fields; no value is copied from one to
         * another.
         */
        @SerializedName("zh-CN")
        private String zhCN;
        @SerializedName("zh-HK")
        private String zhHK;
        @SerializedName("zh-TW")
        private String zhTW;
        private String zu;

        /**
         * Each getter returns the raw string or null; no fallback to another locale is applied.
         */
        public String getAf() {
            return af;
        }

        public String getAm() {
            return am;
        }

        public String getAr() {
            return ar;
        }

        public String getAs() {
            return as;
        }

        public String getAz() {
            return az;
        }

        public String getBe() {
            return be;
        }

        public String getBg() {
            return bg;
        }

        public String getBn() {
            return bn;
        }

        public String getBs() {
            return bs;
        }

        public String getCa() {
            return ca;
        }

        public String getCs() {
            return cs;
        }

        public String getDa() {
            return da;
        }

        public String getDe() {
            return de;
        }

        public String getEl() {
            return el;
        }

        /**
         * Null when the manifest has no en entry, even if a regional en key is present.
         */
        public String getEn() {
            return en;
        }

        public String getEnAU() {
            return enAU;
        }

        public String getEnCA() {
            return enCA;
        }

        public String getEnGB() {
            return enGB;
        }

        public String getEnIN() {
            return enIN;
        }

        public String getEnSG() {
            return enSG;
        }

        public String getEnXC() {
            return enXC;
        }

        public String getEs() {
            return es;
        }

        public String getEsES() {
            return esES;
        }

        public String getEsUS() {
            return esUS;
        }

        public String getEt() {
            return et;
        }

        public String getEu() {
            return eu;
        }

        public String getFa() {
            return fa;
        }

        public String getFi() {
            return fi;
        }

        public String getFr() {
            return fr;
        }

        public String getFrCA() {
            return frCA;
        }

        public String getGl() {
            return gl;
        }

        public String getGu() {
            return gu;
        }

        public String getHi() {
            return hi;
        }

        public String getHr() {
            return hr;
        }

        public String getHu() {
            return hu;
        }

        public String getHy() {
            return hy;
        }

        /**
         * Returns the value of the JSON key id inside locales_name, unrelated to SplitApksBean's
         * id.
         */
        public String getId() {
            return id;
        }

        public String getIn() {
            return in;
        }

        public String getIs() {
            return is;
        }

        public String getIt() {
            return it;
        }

        public String getIw() {
            return iw;
        }

        public String getJa() {
            return ja;
        }

        public String getKa() {
            return ka;
        }

        public String getKk() {
            return kk;
        }

        public String getKm() {
            return km;
        }

        public String getKn() {
            return kn;
        }

        public String getKo() {
            return ko;
        }

        public String getKy() {
            return ky;
        }

        public String getLo() {
            return lo;
        }

        public String getLt() {
            return lt;
        }

        public String getLv() {
            return lv;
        }

        public String getMk() {
            return mk;
        }

        public String getMl() {
            return ml;
        }

        public String getMn() {
            return mn;
        }

        public String getMr() {
            return mr;
        }

        public String getMs() {
            return ms;
        }

        public String getMy() {
            return my;
        }

        public String getNb() {
            return nb;
        }

        public String getNe() {
            return ne;
        }

        public String getNl() {
            return nl;
        }

        public String getOr() {
            return or;
        }

        public String getPa() {
            return pa;
        }

        public String getPl() {
            return pl;
        }

        public String getPt() {
            return pt;
        }

        public String getPtBR() {
            return ptBR;
        }

        public String getPtPT() {
            return ptPT;
        }

        public String getRo() {
            return ro;
        }

        public String getRu() {
            return ru;
        }

        public String getSi() {
            return si;
        }

        public String getSk() {
            return sk;
        }

        public String getSl() {
            return sl;
        }

        public String getSq() {
            return sq;
        }

        public String getSr() {
            return sr;
        }

        public String getSrLatn() {
            return srLatn;
        }

        public String getSv() {
            return sv;
        }

        public String getSw() {
            return sw;
        }

        public String getTa() {
            return ta;
        }

        public String getTe() {
            return te;
        }

        public String getTh() {
            return th;
        }

        public String getTl() {
            return tl;
        }

        public String getTr() {
            return tr;
        }

        public String getUk() {
            return uk;
        }

        public String getUr() {
            return ur;
        }

        public String getUz() {
            return uz;
        }

        public String getVi() {
            return vi;
        }

        /**
         * Only the bare zh key; the regional zh values come from their own getters.
         */
        public String getZh() {
            return zh;
        }

        public String getZhCN() {
            return zhCN;
        }

        public String getZhHK() {
            return zhHK;
        }

        public String getZhTW() {
            return zhTW;
        }

        public String getZu() {
            return zu;
        }

        /**
         * Each setter overwrites one locale's value; Gson doesn't use them when parsing.
         */
        public void setAf(String af) {
            this.af = af;
        }

        public void setAm(String am) {
            this.am = am;
        }

        public void setAr(String ar) {
            this.ar = ar;
        }

        public void setAs(String as) {
            this.as = as;
        }

        public void setAz(String az) {
            this.az = az;
        }

        public void setBe(String be) {
            this.be = be;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setBn(String bn) {
            this.bn = bn;
        }

        public void setBs(String bs) {
            this.bs = bs;
        }

        public void setCa(String ca) {
            this.ca = ca;
        }

        public void setCs(String cs) {
            this.cs = cs;
        }

        public void setDa(String da) {
            this.da = da;
        }

        public void setDe(String de) {
            this.de = de;
        }

        public void setEl(String el) {
            this.el = el;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public void setEnAU(String enAU) {
            this.enAU = enAU;
        }

        public void setEnCA(String enCA) {
            this.enCA = enCA;
        }

        public void setEnGB(String enGB) {
            this.enGB = enGB;
        }

        public void setEnIN(String enIN) {
            this.enIN = enIN;
        }

        public void setEnSG(String enSG) {
            this.enSG = enSG;
        }

        public void setEnXC(String enXC) {
            this.enXC = enXC;
        }

        public void setEs(String es) {
            this.es = es;
        }

        public void setEsES(String esES) {
            this.esES = esES;
        }

        public void setEsUS(String esUS) {
            this.esUS = esUS;
        }

        public void setEt(String et) {
            this.et = et;
        }

        public void setEu(String eu) {
            this.eu = eu;
        }

        public void setFa(String fa) {
            this.fa = fa;
        }

        public void setFi(String fi) {
            this.fi = fi;
        }

        public void setFr(String fr) {
            this.fr = fr;
        }

        public void setFrCA(String frCA) {
            this.frCA = frCA;
        }

        public void setGl(String gl) {
            this.gl = gl;
        }

        public void setGu(String gu) {
            this.gu = gu;
        }

        public void setHi(String hi) {
            this.hi = hi;
        }

        public void setHr(String hr) {
            this.hr = hr;
        }

        public void setHu(String hu) {
            this.hu = hu;
        }

        public void setHy(String hy) {
            this.hy = hy;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIn(String in) {
            this.in = in;
        }

        public void setIs(String is) {
            this.is = is;
        }

        public void setIt(String it) {
            this.it = it;
        }

        public void setIw(String iw) {
            this.iw = iw;
        }

        public void setJa(String ja) {
            this.ja = ja;
        }

        public void setKa(String ka) {
            this.ka = ka;
        }

        public void setKk(String kk) {
            this.kk = kk;
        }

        public void setKm(String km) {
            this.km = km;
        }

        public void setKn(String kn) {
            this.kn = kn;
        }

        public void setKo(String ko) {
            this.ko = ko;
        }

        public void setKy(String ky) {
            this.ky = ky;
        }

        public void setLo(String lo) {
            this.lo = lo;
        }

        public void setLt(String lt) {
            this.lt = lt;
        }

        public void setLv(String lv) {
            this.lv = lv;
        }

        public void setMk(String mk) {
            this.mk = mk;
        }

        public void setMl(String ml) {
            this.ml = ml;
        }

        public void setMn(String mn) {
            this.mn = mn;
        }

        public void setMr(String mr) {
            this.mr = mr;
        }

        public void setMs(String ms) {
            this.ms = ms;
        }

        public void setMy(String my) {
            this.my = my;
        }

        public void setNb(String nb) {
            this.nb = nb;
        }

        public void setNe(String ne) {
            this.ne = ne;
        }

        public void setNl(String nl) {
            this.nl = nl;
        }

        public void setOr(String or) {
            this.or = or;
        }

        public void setPa(String pa) {
            this.pa = pa;
        }

        public void setPl(String pl) {
            this.pl = pl;
        }

        public void setPt(String pt) {
            this.pt = pt;
        }

        public void setPtBR(String ptBR) {
            this.ptBR = ptBR;
        }

        public void setPtPT(String ptPT) {
            this.ptPT = ptPT;
        }

        public void setRo(String ro) {
            this.ro = ro;
        }

        public void setRu(String ru) {
            this.ru = ru;
        }

        public void setSi(String si) {
            this.si = si;
        }

        public void setSk(String sk) {
            this.sk = sk;
        }

        public void setSl(String sl) {
            this.sl = sl;
        }

        public void setSq(String sq) {
            this.sq = sq;
        }

        public void setSr(String sr) {
            this.sr = sr;
        }

        /**
         * Sets the value that serializes back under the sr-Latn key.
         */
        public void setSrLatn(String srLatn) {
            this.srLatn = srLatn;
        }

        public void setSv(String sv) {
            this.sv = sv;
        }

        public void setSw(String sw) {
            this.sw = sw;
        }

        public void setTa(String ta) {
            this.ta = ta;
        }

        public void setTe(String te) {
            this.te = te;
        }

        public void setTh(String th) {
            this.th = th;
        }

        public void setTl(String tl) {
            this.tl = tl;
        }

        public void setTr(String tr) {
            this.tr = tr;
        }

        public void setUk(String uk) {
            this.uk = uk;
        }

        public void setUr(String ur) {
            this.ur = ur;
        }

        public void setUz(String uz) {
            this.uz = uz;
        }

        public void setVi(String vi) {
            this.vi = vi;
        }

        public void setZh(String zh) {
            this.zh = zh;
        }

        public void setZhCN(String zhCN) {
            this.zhCN = zhCN;
        }

        public void setZhHK(String zhHK) {
            this.zhHK = zhHK;
        }

        public void setZhTW(String zhTW) {
            this.zhTW = zhTW;
        }

        /**
         * Last of the locale setters; like the rest, it stores the argument unchanged, null
         * included.
         */
        public void setZu(String zu) {
            this.zu = zu;
        }
    }

    public static class SplitApksBean {

        private String file;
        private String id;

        public String getFile() {
            return file;
        }

        public String getId() {
            return id;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Example: file "base.apk" and id "base" give SplitApksBean{file='base.apk',
            // id='base'}; a null field prints as 'null' inside the quotes.
            return "SplitApksBean{" +
                    "file='" + file + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    public static class ExpansionsBean {

        private String file;
        /**
         * Bound to install_location; kept as free text, with no check on its value.
         */
        @SerializedName("install_location")
        private String installLocation;
        /**
         * Bound to install_path; null when absent.
         */
        @SerializedName("install_path")
        private String installPath;

        public String getFile() {
            return file;
        }

        public String getInstallLocation() {
            return installLocation;
        }

        public String getInstallPath() {
            return installPath;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setInstallLocation(String installLocation) {
            this.installLocation = installLocation;
        }

        /**
         * Stores the path string as given, with no normalisation.
         */
        public void setInstallPath(String installPath) {
            this.installPath = installPath;
        }
    }


}
