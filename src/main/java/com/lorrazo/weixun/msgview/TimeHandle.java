/*
 * Turns a publish time string of the form yyyy-MM-dd HH:mm:ss into display text relative to the
 * device's current local time, and tests whether two such strings are close together. Each
 * formatting method splits on the first space, then on - and :, and compares year, month, day,
 * hour, minute and second with the clock in that order; the first field that differs chooses the
 * kind of text. monthHandle supplies cumulative day counts so timeToDay can count days across
 * months. A string not in that form makes the array indexing or parseInt throw.
 */
package com.lorrazo.weixun.msgview;

import android.text.format.Time;

public class TimeHandle {
	
	/*
	 * 相对时间：几秒前、几分钟前、几小时前、昨天、几天前、几年前
	 */
	public String timeToDay(String pubTime)
	{
		String time=null;
		Time t=new Time();
		t.set(System.currentTimeMillis());//取得系统时间
		int nowYear=t.year;
		int nowMonth=t.month+1;//注意月份要加1
		int nowDay=t.monthDay;
		int nowHour=t.hour;
		int nowMinute=t.minute;
		int nowSecond=t.second;//这个时间是从time对象中取出当前时间。
		
		String fdate=pubTime.split(" ")[0];
		String ftime=pubTime.split(" ")[1];
		
		String[] date=fdate.split("-");
		String[] time1=ftime.split(":");
		
		if(nowYear==Integer.parseInt(date[0]))
		{
			
			if(nowMonth==Integer.parseInt(date[1]))
			{
				
				if(nowDay==Integer.parseInt(date[2]))
				{
					
					if(nowHour==Integer.parseInt(time1[0]))
					{
						if(nowMinute==Integer.parseInt(time1[1]))
						{
							// A publish time equal to now, to the second, leaves the result null.
							if(nowSecond==Integer.parseInt(time1[2]))
							{
								time=null;
								
							}else
							{
								// Within the same minute, a publish second later than now gives 刚刚
								// rather than a negative count.
								if(nowSecond>=Integer.parseInt(time1[2]))
								{
								
									time=(nowSecond-Integer.parseInt(time1[2]))+"秒前";
								}else
								{
									time="刚刚";
								}
							}
						
						}
						else
						{
							// Only the minute fields are compared here, so 10:05:50 against now
							// 10:07:10 gives 2分钟前 although about 80 seconds have passed.
							if(nowMinute>=Integer.parseInt(time1[1]))
							{
							
								time=(nowMinute-Integer.parseInt(time1[1]))+"分钟前";
							}else
							{
								time="刚刚";
							}
						}
					}
					else
					{
						if(nowHour>=Integer.parseInt(time1[0]))
						{
							// Hours more than one apart are shown as whole hours. At exactly one
							// hour apart, the minutes decide whether a full hour has passed.
							if(nowHour-Integer.parseInt(time1[0])>1)
							{
								time=(nowHour-Integer.parseInt(time1[0]))+"小时前";
							}else
							{
								if(nowMinute>=Integer.parseInt(time1[1])&&(nowHour-Integer.parseInt(time1[0]))==1)
								{
									time=(nowHour-Integer.parseInt(time1[0]))+"小时前";
								}else 
								{
									if(nowMinute<Integer.parseInt(time1[1])&&(nowHour-Integer.parseInt(time1[0]))==1)
									{
										// Under a full hour across the hour boundary, the current
										// minute is raised by 60: now 10:15 against 09:40 gives
										// 75-40 = 35分钟前.
										nowMinute+=60;
										time=(nowMinute-Integer.parseInt(time1[1]))+"分钟前";
									}
								}
							}
							
						}
					}
				}
				else
				{
					
					// A difference of 1 day is 昨天 and larger ones are counted in days. Hours are
					// ignored, so 23:59 of the previous day against 00:01 today still gives 昨天.
					if(nowDay>=Integer.parseInt(date[2]))
					{	
						if((nowDay-Integer.parseInt(date[2]))==1)
						{
							time="昨天";
						}else
						{
							time=(nowDay-Integer.parseInt(date[2]))+"天前";
						}
					}
					
				}
			}else
			{
				
			
				// Within the same year, each side becomes a day of the year, monthHandle(month-1)
				// plus the day, and the difference is the count. For example, month 1 day 10
				// against now month 3 day 5 gives (59+5)-(0+10) = 54天前.
				if(nowMonth>=Integer.parseInt(date[1]))
				{
					// A year not divisible by 4 is treated as common. Otherwise, one day is added
					// when the span runs from January or February past the end of February, to
					// count the leap day.
					if(Integer.parseInt(date[0])%4!=0)
					{
						time=(monthHandle(nowMonth-1)+nowDay)-(monthHandle(Integer.parseInt(date[1])-1)+Integer.parseInt(date[2]))+"天前";
					}else
					{
						
						if(nowMonth>2&&Integer.parseInt(date[1])<=2)
						{
							
							time=(monthHandle(nowMonth-1)+nowDay+1)-(monthHandle(Integer.parseInt(date[1])-1)+Integer.parseInt(date[2]))+"天前";
							
						}else
						{
							time=(monthHandle(nowMonth-1)+nowDay)-(monthHandle(Integer.parseInt(date[1])-1)+Integer.parseInt(date[2]))+"天前";
						}
					}
				}
			}
		}
		else
		{
			
			// Only the year numbers are subtracted, so a time in any earlier year shows as at
			// least 1年前, whatever its month.
			if(nowYear>=Integer.parseInt(date[0]))
			{
				
				time=(nowYear-Integer.parseInt(date[0]))+"年前";
			}
		}
		
		// Null also results when the first differing field lies after now at hour, day, month or
		// year level.
		return time;
	}
			
	/*
	 * 前month个月的总天数（按平年计）
	 */
	public int monthHandle(int month)
	{
		// Month 0, passed when the current month is January, matches no branch and returns 0.
		int year=0;
		if(month==1)
		{
			year=31;
		}else 
		{
			if(month==2)
			{
				year=59;//2月
			}else
			{
				// March to July alternate 31 and 30 days starting with March, so an odd offset
				// from February includes one extra 31-day month. For example, month 4 gives
				// 31+30+59 = 120.
				if(month>=3&&month<8)
				{
					if((month-2)%2==1)
					{
						year=(((month-2)/2)+1)*31+(month-3)/2*30+59;//3--7月
					}else
					{
						year=((month-2)/2*31)+(month-2)/2*30+59;
					}
					
				}else
				{
					// August to December repeat the pattern on top of the 212 days before August:
					// month 8 gives 31+212 = 243, and month 12 gives 93+60+212 = 365.
					if(month>=8)
					{
						if((month-7)%2==1)
						{
							year=(((month-7)/2)+1)*31+(month-8)/2*30+212;//8--12月
						}else
						{
							year=((month-7)/2*31)+(month-7)/2*30+212;
						}
						
					}
				}
			}
		}
		return year;
	}
	
	/*
	 * 月-日
	 */
	public String timeToMonthDay(String pubTime)
	{
		// Matches timeToDay for the same minute and the same hour, but shows earlier hours today,
		// yesterday and older times as clock or calendar text instead of counts.
		String time=null;
		Time t=new Time();
		t.set(System.currentTimeMillis());//取得系统时间
		int nowYear=t.year;
		int nowMonth=t.month+1;//注意月份要加1
		int nowDay=t.monthDay;
		int nowHour=t.hour;
		int nowMinute=t.minute;
		int nowSecond=t.second;//这个时间是从time对象中取出当前时间。
		
		String fdate=pubTime.split(" ")[0];
		String ftime=pubTime.split(" ")[1];
		
		String[] date=fdate.split("-");
		String[] time1=ftime.split(":");
		
		if(nowYear==Integer.parseInt(date[0]))
		{
			
			if(nowMonth==Integer.parseInt(date[1]))
			{
				
				if(nowDay==Integer.parseInt(date[2]))
				{
					
					if(nowHour==Integer.parseInt(time1[0]))
					{
						if(nowMinute==Integer.parseInt(time1[1]))
						{
							if(nowSecond==Integer.parseInt(time1[2]))
							{
								time=null;
								
							}else
							{
								if(nowSecond>=Integer.parseInt(time1[2]))
								{
								
									time=(nowSecond-Integer.parseInt(time1[2]))+"秒前";
								}else
								{
									time="刚刚";
								}
							}
						
						}
						else
						{
							if(nowMinute>=Integer.parseInt(time1[1]))
							{
							
								time=(nowMinute-Integer.parseInt(time1[1]))+"分钟前";
							}else
							{
								time="刚刚";
							}
						}
					}
					else
					{
						if(nowHour>=Integer.parseInt(time1[0]))
						{
							// The five hour ranges are disjoint and cover every hour from 0 up, so
							// exactly one label is set. Hour and minute are copied as written, so
							// 09:05 shows as 早上09:05.
							if((Integer.parseInt(time1[0]))<6)
							{
								time="凌晨"+time1[0]+":"+time1[1];
							}
							if((Integer.parseInt(time1[0]))>=6&&(Integer.parseInt(time1[0]))<12)
							{
								time="早上"+time1[0]+":"+time1[1];
							}
							if((Integer.parseInt(time1[0]))>=12&&(Integer.parseInt(time1[0]))<14)
							{
								time="中午"+time1[0]+":"+time1[1];
							}
							if((Integer.parseInt(time1[0]))>=14&&(Integer.parseInt(time1[0]))<18)
							{
								time="下午"+time1[0]+":"+time1[1];
							}
							if((Integer.parseInt(time1[0]))>=18)
							{
								time="晚上"+time1[0]+":"+time1[1];
							}
							
						}
						
					}
				}
				else
				{
					
					// Only a day difference of exactly 1 becomes 昨天, with the period label
					// replacing the bare value. Any other day of the month, a later one included,
					// shows month and day with leading zeros dropped by parseInt, such as 3月7日.
					if((nowDay-Integer.parseInt(date[2]))==1)
					{
						time="昨天";
						if((Integer.parseInt(time1[0]))<6)
						{
							time="昨天 凌晨"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=6&&(Integer.parseInt(time1[0]))<12)
						{
							time="昨天 早上"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=12&&(Integer.parseInt(time1[0]))<14)
						{
							time="昨天 中午"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=14&&(Integer.parseInt(time1[0]))<18)
						{
							time="昨天 下午"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=18)
						{
							time="昨天 晚上"+time1[0]+":"+time1[1];
						}
						
					}else
					{
						
						time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日";
					}
					
				}
			}else
			{
				
			
				// An earlier month shows month and day only; a later month leaves the result null.
				if(nowMonth>=Integer.parseInt(date[1]))
				{
					time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日";
					
				}
			}
		}
		else
		{
			
			// An earlier year shows only the year and month numbers followed by 年 and 月.
			if(nowYear>=Integer.parseInt(date[0]))
			{
				
				time=Integer.parseInt(date[0])+"年"+Integer.parseInt(date[1])+"月";
			}
		}
		
		return time;
	}
	
	/*
	 * 两个时间是否在同一小时内且相差不超过3分钟
	 */
	public Boolean timeToShow(String pubTime,String curTime)
	{
		// The date parts and the hour texts are compared as strings, so the same hour written with
		// and without a leading zero does not match.
		Boolean showTime=false;
		
		String fdate=pubTime.split(" ")[0];
		String ftime=pubTime.split(" ")[1];
		
		String sdate=curTime.split(" ")[0];
		String stime=curTime.split(" ")[1];
		String[] ftime1=ftime.split(":");
		
		String[] stime1=stime.split(":");
		
		
		if(fdate.equals(sdate))
		{
			if(ftime1[0].equals(stime1[0]))
			{
				// Together, the two checks bound the minute difference to 3 in either direction,
				// and seconds are ignored. For example, 10:02:59 and 10:05:00 give true, while
				// 10:59 and 11:00 give false because the hours differ.
				if(Integer.parseInt(stime1[1])-Integer.parseInt(ftime1[1])<=3&&Integer.parseInt(ftime1[1])-Integer.parseInt(stime1[1])<=3)
				{
				
					showTime=true;
				}
			}
		}
		
		return showTime;
	}
	
	/*
	 * 2月6号	
	 */
	public String timeToMd(String pubTime)
	{
		// Matches timeToMonthDay through yesterday, but other days of this month and earlier
		// months of this year keep the period and clock, as in 3月7日 下午15:30.
		String time=null;
		Time t=new Time();
		t.set(System.currentTimeMillis());//取得系统时间
		int nowYear=t.year;
		int nowMonth=t.month+1;//注意月份要加1
		int nowDay=t.monthDay;
		int nowHour=t.hour;
		int nowMinute=t.minute;
		int nowSecond=t.second;//这个时间是从time对象中取出当前时间。
		
		String fdate=pubTime.split(" ")[0];
		String ftime=pubTime.split(" ")[1];
		
		String[] date=fdate.split("-");
		String[] time1=ftime.split(":");
		
		if(nowYear==Integer.parseInt(date[0]))
		{
			
			if(nowMonth==Integer.parseInt(date[1]))
			{
				
				if(nowDay==Integer.parseInt(date[2]))
				{
					
					if(nowHour==Integer.parseInt(time1[0]))
					{
						if(nowMinute==Integer.parseInt(time1[1]))
						{
							if(nowSecond==Integer.parseInt(time1[2]))
							{
								time=null;
								
							}else
							{
								if(nowSecond>=Integer.parseInt(time1[2]))
								{
								
									time=(nowSecond-Integer.parseInt(time1[2]))+"秒前";
								}else
								{
									time="刚刚";
								}
							}
						
						}
						else
						{
							if(nowMinute>=Integer.parseInt(time1[1]))
							{
							
								time=(nowMinute-Integer.parseInt(time1[1]))+"分钟前";
							}else
							{
								time="刚刚";
							}
						}
					}
					else
					{
						if(nowHour>=Integer.parseInt(time1[0]))
						{
							if((Integer.parseInt(time1[0]))<6)
							{
								time="凌晨"+time1[0]+":"+time1[1];
							}
							if((Integer.parseInt(time1[0]))>=6&&(Integer.parseInt(time1[0]))<12)
							{
								time="早上"+time1[0]+":"+time1[1];
							}
							if((Integer.parseInt(time1[0]))>=12&&(Integer.parseInt(time1[0]))<14)
							{
								time="中午"+time1[0]+":"+time1[1];
							}
							if((Integer.parseInt(time1[0]))>=14&&(Integer.parseInt(time1[0]))<18)
							{
								time="下午"+time1[0]+":"+time1[1];
							}
							if((Integer.parseInt(time1[0]))>=18)
							{
								time="晚上"+time1[0]+":"+time1[1];
							}
							
						}
						
					}
				}
				else
				{
					
					if((nowDay-Integer.parseInt(date[2]))==1)
					{
						time="昨天";
						if((Integer.parseInt(time1[0]))<6)
						{
							time="昨天 凌晨"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=6&&(Integer.parseInt(time1[0]))<12)
						{
							time="昨天 早上"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=12&&(Integer.parseInt(time1[0]))<14)
						{
							time="昨天 中午"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=14&&(Integer.parseInt(time1[0]))<18)
						{
							time="昨天 下午"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=18)
						{
							time="昨天 晚上"+time1[0]+":"+time1[1];
						}
						
					}else
					{
						if((Integer.parseInt(time1[0]))<6)
						{
							time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 凌晨"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=6&&(Integer.parseInt(time1[0]))<12)
						{
							time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 早上"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=12&&(Integer.parseInt(time1[0]))<14)
						{
							time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 中午"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=14&&(Integer.parseInt(time1[0]))<18)
						{
							time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 下午"+time1[0]+":"+time1[1];
						}
						if((Integer.parseInt(time1[0]))>=18)
						{
							time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 晚上"+time1[0]+":"+time1[1];
						}
						
					
					}
					
				}
			}else
			{
				
			
				if(nowMonth>=Integer.parseInt(date[1]))
				{
					if((Integer.parseInt(time1[0]))<6)
					{
						time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 凌晨"+time1[0]+":"+time1[1];
					}
					if((Integer.parseInt(time1[0]))>=6&&(Integer.parseInt(time1[0]))<12)
					{
						time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 早上"+time1[0]+":"+time1[1];
					}
					if((Integer.parseInt(time1[0]))>=12&&(Integer.parseInt(time1[0]))<14)
					{
						time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 中午"+time1[0]+":"+time1[1];
					}
					if((Integer.parseInt(time1[0]))>=14&&(Integer.parseInt(time1[0]))<18)
					{
						time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 下午"+time1[0]+":"+time1[1];
					}
					if((Integer.parseInt(time1[0]))>=18)
					{
						time=Integer.parseInt(date[1])+"月"+Integer.parseInt(date[2])+"日 晚上"+time1[0]+":"+time1[1];
					}
					
				}
			}
		}
		else
		{
			
			if(nowYear>=Integer.parseInt(date[0]))
			{
				
				time=Integer.parseInt(date[0])+"年"+Integer.parseInt(date[1])+"月";
			}
		}
		
		return time;
	}
}
