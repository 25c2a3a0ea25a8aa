// Stand-in for the host's languages.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
