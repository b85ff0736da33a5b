package com.lorrazo.app_common.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证工具类（手机号、姓名、身份证号）
 */

public class ValidateUtil {

    /**
     * Weights for the first 17 digits. The 18th entry is never read, because the loop skips index
     * 17.
     */
    private static int[] ids = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4,
        2, 1 };
    /**
     * The expected check character, indexed by the weighted sum mod 11, so y is always within
     * 0..10.
     */
    private static String[] idsjy = { "1", "0", "X", "9", "8", "7", "6", "5",
        "4", "3", "2" };




    public static Map<String,Object> getCarInfo18W(String cardId) throws Exception{
        Map<String,Object> carInfo=new HashMap<String, Object> ();
        String year=cardId.substring(6).substring(0, 4);//获取到18位身份证详细的出生年信息
        String month=cardId.substring(10).substring(0,2);//获取到18位身份证月份信息
        // Index 16 is the 17th digit: odd gives male, even gives female. A non-digit throws
        // NumberFormatException.
        String sexStr = Integer.parseInt(cardId.substring(16).substring(0, 1)) % 2 == 0 ? "女" : "男";//获取到18位身份证性别信息
        Date day=new Date();//获取当前日期
        SimpleDateFormat forMat = new SimpleDateFormat("yyyy-MM-dd");//格式化当前日期
        String thisYear=forMat.format(day).substring(0, 4);//获取当前的年
        String thisMonth=forMat.format(day).substring(5, 7);//获取当前的月
        int age;
        // Only the month is compared, never the day, and a birth month after the current one
        // subtracts 1. Born in March 1990 and checked in May 2024 gives 2024-1990 = 34.
        if(Integer.parseInt(month)<=Integer.parseInt(thisMonth)){//出生月份不晚于当前月份时不减1
            age = Integer.parseInt(thisYear)-Integer.parseInt(year);//当前年-出生年
        }else{
            age = Integer.parseInt(thisYear)-Integer.parseInt(year)-1;//当前年-出生年-1
        }
        carInfo.put("sex", sexStr);//sexStr:性别:对应map中Key:sex
        carInfo.put("age", age);//age:年龄:对应map中Key:age
        return carInfo;
    }

    public static Map<String,Object> getCarInfo15W(String cardId) throws Exception{
        Map<String,Object> carInfo=new HashMap<String, Object> ();
        // A 15-digit number has a two-digit year, so the century is always taken as 19xx.
        String year="19"+cardId.substring(6,8);//获取到15位身份证详细的出生年信息
        String month=cardId.substring(8,10);//获取到15位身份证月份信息
        String sexStr = Integer.parseInt(cardId.substring(14, 15)) % 2 == 0 ? "女" : "男";//获取到15位身份证性别信息
        Date day=new Date();//获取当前日期
        SimpleDateFormat forMat = new SimpleDateFormat("yyyy-MM-dd");//格式化当前日期
        String thisYear=forMat.format(day).substring(0, 4);//获取当前的年
        String thisMonth=forMat.format(day).substring(5, 7);//获取当前的月
        int age;
        if(Integer.parseInt(month)<=Integer.parseInt(thisMonth)){//出生月份不晚于当前月份时不减1
            age = Integer.parseInt(thisYear)-Integer.parseInt(year);//当前年-出生年
        }else{
            age = Integer.parseInt(thisYear)-Integer.parseInt(year)-1;//当前年-出生年-1
        }
        carInfo.put("sex", sexStr);//sexStr:性别:对应map中Key:sex
        carInfo.put("age", age);//age:年龄:对应map中Key:age
        return carInfo;
    }


    /**
     *
     * @param mobile
     * @return 方法说明：根据正则表达式验证手机号码
     */
    public static boolean isMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        } else {
            // The number must be exactly 11 digits, starting with 1 and then 3 to 9.
            return mobile.matches("[1][3-9]\\d{9}");
        }
    }




    /**
     *
     * @param name
     * @return 方法说明：验证姓名是否合格
     */
    public static boolean isName(String name) {
        // Only CJK ideographs and ASCII letters are allowed. An empty name fails, and a null name
        // throws.
        Pattern p   =   Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z]+$");
        Matcher m   =   p.matcher(name);
        if(m.find()){   
       	    return true;
          }else
        	return false;
    }

    /**
     *
     * @param idCard
     * @return 方法说明：验证身份证号是否符合规则
     */
    public static boolean isIdCardno(String idCard) {

        if (idCard == null || "".equals(idCard.trim())) {
            return false;
        }

        // 身份证号码不是18位
        if (idCard.length() != 18) {
            return false;
        }

        int sums = 0;
        for (int i = 0; i < idCard.length(); i++) {
            String tempString = idCard.substring(i, i + 1);
            if (i != 17) {
                // A non-digit among the first 17 characters returns false.
                if (!Character.isDigit(tempString.charAt(0))) {
                    return false;
                }
                int tempInt = Integer.parseInt(tempString) * ids[i];
                sums += tempInt;
            }
        }
        int y = sums % 11;
        String ss = idCard.substring(17, 18);//校验位
        // A lowercase x is accepted as the check character X.
        if(ss.equals("x")){
        	ss = "X";
        }

        if (idsjy[y].equals(ss)) {
            return true;
        }

        return false;
    }

}
