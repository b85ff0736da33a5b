/*
 * Turns bracketed emoji names such as "[呵呵]" in chat text into ImageSpans that draw matching
 * drawables, and builds paged emoji lists for a picker grid. Three parallel arrays tie each name
 * to a drawable id and a drawable name. The constructor maps names to drawable names in emojiMap1,
 * which dealSizeExpression uses to resolve regex matches for getSizeExpressionString. getFileText
 * feeds "id,[name]" strings to ParseData, which fills the shared emojis list and slices it into
 * pages with getData.
 */
package com.lorrazo.chatface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {
    /**
     * getData slices and pads with this value, but ParseData computes the page count with a
     * literal 20, so the two must stay equal.
     */
    private int pageSize = 20; // 每页显示的表情数量
    /** 保存于内存中的表情HashMap */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    /** 保存于内存中的表情HashMap */
    private HashMap<String, String> emojiMap1 = new HashMap<String, String>();
    /** 存放解析出的表情的集合 */
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();

    /**
     * Entry i here, in face_id and in str_name describes one emoji, so adding or removing a name
     * means editing all three at the same index.
     */
    String[] face_name = new String[] { "呵呵", "不要这样", "爱你", "呆", "酷", "泪",
            "害羞", "闭嘴", "睡觉", "哭", "不理你", "怒", "调皮", "嘻嘻", "惊讶",
            "伤心", "耍酷", "尴尬", "抓狂", "难受", "偷笑", "萌萌哒","惊","懒得理你",
            "馋嘴","困", "吓到","无奈","哈哈", "大兵", "奋斗","怒骂", "不知道", "嘘",
            "晕","很抓狂", "衰", "骷髅", "敲你", "再见", "擦汗", "挖鼻屎", "鼓掌", "哼哼",
            "坏笑",  "左哼哼", "右哼哼", "无聊","鄙视","委屈", "好委屈","奸笑","嘟嘟", "什么",
            "可怜", "菜刀", "西瓜", "干杯", "篮球", "乒乓球","咖啡", "米饭", "猪头", "玫瑰花",
            "花枯萎了", "亲亲", "心", "心碎了", "蛋糕", "雷电", "炸弹", "剑", "足球",
            "七星瓢虫", "大便", "月亮", "太阳", "礼物", "抱抱", "good", "弱","握手",
            "耶", "拜托", "来", "拳头", "尾指", "噢耶", "不要", "ok", "亲嘴", "飞吻",
            "开心", "滑倒", "大叫", "太开心", "鞠躬", "回头看", "跳绳", "丢手绢", "泪崩",
            "正奔跑","侧奔跑","女舞", "男舞", "囍", "鞭炮", "灯笼", "打麻将", "话筒",
            "购物去", "邮件", "帅", "庆祝", "蜡烛", "囧", "棒棒糖","奶瓶", "面", "香蕉",
            "飞机", "汽车", "左火车头", "车厢", "右火车头", "白云", "下雨", "钱", "熊猫",
            "电灯泡", "风车", "钟", "雨伞", "气球", "戒指", "沙发", "卷纸", "药", "手枪" };

    /**
     * Its length bounds every loop over the three arrays, so face_name and str_name must be at
     * least this long. em_088 is absent here and in str_name at the same spot, which keeps the
     * indexes aligned.
     */
    int[] face_id = new int[] { R.drawable.em_001, R.drawable.em_002,
            R.drawable.em_003, R.drawable.em_004, R.drawable.em_005,
            R.drawable.em_006, R.drawable.em_007, R.drawable.em_008,
            R.drawable.em_009, R.drawable.em_010, R.drawable.em_011,
            R.drawable.em_012, R.drawable.em_013, R.drawable.em_014,
            R.drawable.em_015, R.drawable.em_016, R.drawable.em_017,
            R.drawable.em_018, R.drawable.em_019, R.drawable.em_020,
            R.drawable.em_021, R.drawable.em_022, R.drawable.em_023,
            R.drawable.em_024, R.drawable.em_025, R.drawable.em_026,
            R.drawable.em_027, R.drawable.em_028, R.drawable.em_029,
            R.drawable.em_030, R.drawable.em_031, R.drawable.em_032,
            R.drawable.em_033, R.drawable.em_034, R.drawable.em_035,
            R.drawable.em_036, R.drawable.em_037, R.drawable.em_038,
            R.drawable.em_039, R.drawable.em_040, R.drawable.em_041,
            R.drawable.em_042, R.drawable.em_043, R.drawable.em_044,
            R.drawable.em_045, R.drawable.em_046, R.drawable.em_047,
            R.drawable.em_048, R.drawable.em_049, R.drawable.em_050,
            R.drawable.em_051, R.drawable.em_052, R.drawable.em_053,
            R.drawable.em_054, R.drawable.em_055, R.drawable.em_056,
            R.drawable.em_057, R.drawable.em_058, R.drawable.em_059,
            R.drawable.em_060, R.drawable.em_061, R.drawable.em_062,
            R.drawable.em_063, R.drawable.em_064, R.drawable.em_065,
            R.drawable.em_066, R.drawable.em_067, R.drawable.em_068,
            R.drawable.em_069, R.drawable.em_070, R.drawable.em_071,
            R.drawable.em_072, R.drawable.em_073, R.drawable.em_074,
            R.drawable.em_075, R.drawable.em_076, R.drawable.em_077,
            R.drawable.em_078, R.drawable.em_079, R.drawable.em_080,
            R.drawable.em_081, R.drawable.em_082, R.drawable.em_083,
            R.drawable.em_084, R.drawable.em_085, R.drawable.em_086,
            R.drawable.em_087, R.drawable.em_089, R.drawable.em_090,
            R.drawable.em_091, R.drawable.em_092, R.drawable.em_093,
            R.drawable.em_094, R.drawable.em_095, R.drawable.em_096,
            R.drawable.em_097, R.drawable.em_098, R.drawable.em_099,
            R.drawable.em_100, R.drawable.em_101, R.drawable.em_102,
            R.drawable.em_103, R.drawable.em_104, R.drawable.em_105,
            R.drawable.em_106, R.drawable.em_107, R.drawable.em_108,
            R.drawable.em_109, R.drawable.em_110, R.drawable.em_111,
            R.drawable.em_112, R.drawable.em_113, R.drawable.em_114,
            R.drawable.em_115, R.drawable.em_116, R.drawable.em_117,
            R.drawable.em_118, R.drawable.em_119, R.drawable.em_120,
            R.drawable.em_121, R.drawable.em_122, R.drawable.em_123,
            R.drawable.em_124, R.drawable.em_125, R.drawable.em_126,
            R.drawable.em_127, R.drawable.em_128, R.drawable.em_129,
            R.drawable.em_130, R.drawable.em_131, R.drawable.em_132,
            R.drawable.em_133, R.drawable.em_134, R.drawable.em_135,
            R.drawable.em_136, R.drawable.em_137, R.drawable.em_138,
            R.drawable.em_139, R.drawable.em_140,
    };

    String[] str_name = new String[]{
            "em_001","em_002","em_003","em_004","em_005","em_006","em_007","em_008","em_009","em_010","em_011",
            "em_012","em_013","em_014","em_015","em_016","em_017","em_018","em_019","em_020","em_021","em_022",
            "em_023","em_024","em_025","em_026","em_027","em_028","em_029","em_030","em_031","em_032","em_033",
            "em_034","em_035","em_036","em_037","em_038","em_039","em_040","em_041","em_042","em_043","em_044",
            "em_045","em_046","em_047","em_048","em_049","em_050","em_051","em_052","em_053","em_054","em_055",
            "em_056","em_057","em_058","em_059","em_060","em_061","em_062","em_063","em_064","em_065","em_066",
            "em_067","em_068","em_069","em_070","em_071","em_072","em_073","em_074","em_075","em_076","em_077",
            "em_078","em_079","em_080","em_081","em_082","em_083","em_084","em_085","em_086","em_087","em_089",
            "em_090","em_091","em_092","em_093","em_094","em_095","em_096","em_097","em_098","em_099","em_100",
            "em_101","em_102","em_103","em_104","em_105","em_106","em_107","em_108","em_109","em_110","em_111",
            "em_112","em_113","em_114","em_115","em_116","em_117","em_118","em_119","em_120","em_121","em_122",
            "em_123","em_124","em_125","em_126","em_127","em_128","em_129","em_130","em_131","em_132","em_133",
            "em_134","em_135","em_136","em_137","em_138","em_139","em_140"};


    /**
     * Keys include the brackets because the regex match used for lookup includes them: "[呆]" maps
     * to "em_004".
     */
    public FaceConversionUtil() {
        for (int i = 0; i < face_id.length; i++) {
            emojiMap1.put("[" + face_name[i] + "]", str_name[i]);
        }

    }
    /**
     * 将字符串中的[表情名]替换为指定大小(dip)的表情图片
     *
     */
    public SpannableString getSizeExpressionString(Context context,
                                                      String str, int size) {
        SpannableString spannableString = new SpannableString(str);
        // Matches '[' plus one or more non-']' characters plus ']', so "[]" never matches and
        // "[a[b]" matches as a single key.
        String zhengze = "\\[[^\\]]+\\]";
        // The map lookup after matching is exact, so "[OK]" stays text while "[ok]" becomes a
        // picture.
        Pattern sinaPatten = Pattern.compile(zhengze,
                Pattern.CASE_INSENSITIVE);
        // Spans are set in place, so replacements made before an exception are kept in the
        // returned string.
        try {
            dealSizeExpression(context, spannableString, sinaPatten, 0, size);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    /**
     * Covers the whole given text with one 30-dip image of imgId. Null or empty text returns null
     * rather than an empty span.
     */
    public static SpannableString addFace(Context context, int imgId,
                                          String spannableString) {
        if (TextUtils.isEmpty(spannableString)) {
            return null;
        }

        Drawable d = context.getResources().getDrawable(imgId);
        d.setBounds(0, 0, dip2px(context, 30), dip2px(context, 30));
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        SpannableString spannable = new SpannableString(spannableString);
        spannable.setSpan(span, 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;

    }

    /**
     * px转dip
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dip转px
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values: 30 dip at density 2.75 is 82.5,
        // giving 83 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 对spannableString进行正则判断，如果符合要求，则以表情图片代替
     */
    private SpannableString dealSizeExpression(Context context,
                                               SpannableString spannableString, Pattern patten,
                                               int start, int size) throws Exception {
        // Each call replaces only the first usable match at or after start, then recurses with
        // start just past it on a fresh matcher, so recursion depth grows with the number of
        // emojis. For "[呵呵]a[呆]" (length 8), the first call spans 0 to 4 and recurses with start
        // 4. That call skips the match at 0, spans 5 to 8, and stops because 8 is not below the
        // length.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            // Unknown names and names whose drawable lookup returns 0 are skipped with continue,
            // so the same matcher moves on to the next match.
            String imgPath = emojiMap1.get(key);
            if(TextUtils.isEmpty(imgPath)){
                continue;
            }
            int resId=context.getResources().getIdentifier(imgPath, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            Drawable d = context.getResources().getDrawable(resId);
            d.setBounds(0, 0, dip2px(context, size), dip2px(context, size));
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            int end = matcher.start() + key.length();
            spannableString.setSpan(span, matcher.start(), end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The break is needed because the recursive call has already scanned everything after
            // end.
            if (end < spannableString.length()) {
                dealSizeExpression(context, spannableString, patten, end,
                        size);
            }
            break;
        }
        return spannableString;
    }

    /**
     * Each call appends to the emojis field without clearing it, so a second call on the same
     * instance adds a second full set to the pages.
     */
    public List<List<ChatEmoji>> getFileText()
    {
        List<String> textList = new ArrayList<String>();
        for(int i = 0; i < face_id.length; i++)
        {
            String text = face_id[i] + "," + "[" + face_name[i] + "]";
            emojiMap.put("[" + face_name[i] + "]", str_name[i]);
            textList.add(text);
        }
        return ParseData(textList);
    }

    /**
     * 解析"资源id,[表情名]"字符串并按页分组
     */
    private List<List<ChatEmoji>> ParseData(List<String> data)
    {
        List<List<ChatEmoji>> emojiLists=new ArrayList<List<ChatEmoji>>();
        if (data == null)
        {
            return null;
        }
        try
        {
            for (String str : data)
            {
                // Splitting on a comma works because no name in face_name contains one. text[1] is
                // the bracketed key.
                String[] text = str.split(",");
                // A non-numeric id throws, and the catch below makes the whole call return null
                // instead of partial pages.
                int id = Integer.parseInt(text[0]);
                if (id == 0)
                {
                    continue;
                }
                ChatEmoji emojEentry = new ChatEmoji();
                emojEentry.setId(id);
                emojEentry.setCharacter(text[1]);
                emojis.add(emojEentry);
            }
            // The integer division runs before 0.1 is added, so the result is always size/20 + 1.
            // For example, 139 emojis give 7 pages, while exactly 140 give 8, the last made only
            // of padding.
            int page = (int) Math.ceil(emojis.size() / 20 + 0.1);
            for(int i = 0; i< page; i++)
            {
                emojiLists.add(getData(i));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return emojiLists;
    }

    /**
     * 取一页表情，不足pageSize个时补空，末尾加删除按钮
     */
    private List<ChatEmoji> getData(int page)
    {
        // Pages only reach size/20, so startIndex never passes emojis.size() and subList stays in
        // range. endIndex is clamped on the last page.
        int startIndex = page * pageSize;
        int endIndex = startIndex + pageSize;
        if (endIndex > emojis.size())
        {
            endIndex = emojis.size();
        }

        List<ChatEmoji> list = new ArrayList<ChatEmoji>();
        list.addAll(emojis.subList(startIndex, endIndex));
        // Blank ChatEmoji cells fill short pages. With 139 emojis, page 6 holds 19 real entries
        // and 1 blank.
        if (list.size() < pageSize)
        {
            for (int i = list.size(); i < pageSize; i++)
            {
                ChatEmoji object = new ChatEmoji();
                list.add(object);
            }
        }
        // After padding the size is exactly pageSize, so every page gets the delete entry and
        // holds pageSize + 1 items.
        if (list.size() == pageSize)
        {
            ChatEmoji object = new ChatEmoji();
            object.setId(R.drawable.face_del_icon);
            list.add(object);
        }
        return list;
    }
}
