/*
 * Supplies Cert with the title "关于" and the page file name About.html through two overrides.
 */
package hfy.duanxin.guaji;

/**
 * 关于（“我的”页的关于入口），显示 assets/www/About.html
 */
public class About extends Cert {
    @Override
    protected String pageTitle() {
        return "关于";
    }

    @Override
    protected String pageFile() {
        return "About.html";
    }
}
