/*
 * Supplies Cert with the title "网页版介绍" and the page file name AboutPcjs.html, in the same way as
 * About.
 */
package hfy.duanxin.guaji;

/**
 * 网页版介绍（电脑端网页版的说明），显示 assets/www/AboutPcjs.html
 */
public class AboutPcjs extends Cert {
    @Override
    protected String pageTitle() {
        return "网页版介绍";
    }

    @Override
    protected String pageFile() {
        return "AboutPcjs.html";
    }
}
