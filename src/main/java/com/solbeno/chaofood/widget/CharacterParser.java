package com.solbeno.chaofood.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音的类, using pinyin4j. "北京" becomes "beijing"; characters that are not Chinese are
 * kept as they are. A character with several readings gets its first one.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 词组解析
	 * 
	 * @param chs 汉字
	 * @return 拼音
	 */
	public String getSpelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char ch = chs.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}
}
