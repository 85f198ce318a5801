// Stand-in for JChineseConvertor (taobe.tec.jcc), written for this build from its caller: converts
// traditional Chinese to simplified (and back) by handing on to the served converter
// com.luhuiguo:chinese-utils.
package taobe.tec.jcc;

import com.luhuiguo.chinese.ChineseUtils;

import java.io.IOException;

public class JChineseConvertor {
    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /** Traditional to simplified. */
    public String t2s(String text) {
        return text == null ? null : ChineseUtils.toSimplified(text);
    }

    /** Simplified to traditional. */
    public String s2t(String text) {
        return text == null ? null : ChineseUtils.toTraditional(text);
    }
}
