/*
 * Builds SQL queries over the bill, subject, account, budget and plan tables and turns each result
 * row into a chart, list or settings item that callers use directly. The constructor takes the
 * database handle from the DAO once, and every method reads or writes through that one handle; no
 * other state is shared between calls. Date ranges are computed inside SQLite from DATE('now',
 * ..., 'localtime'), so "today" follows the device's local clock and month offsets count from the
 * current month. Scalar methods read column 0 of the last returned row and default to 0 when no
 * row comes back.
 */
package com.nordenia.igrasp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.igrasp.control.CustomArrayAdapter;
import com.nordenia.igrasp.control.GHomeEvents;
import com.nordenia.igrasp.control.GHomeStructureView;
import com.nordenia.igrasp.control.GReportDay;
import com.nordenia.igrasp.control.GReportEventCycle;
import com.nordenia.igrasp.control.GReportEventFuture;
import com.nordenia.igrasp.control.GReportTrend;
import com.nordenia.igrasp.main.activity.AssetsAccountSet;
import com.nordenia.igrasp.main.activity.BudgetSetActivity;
import com.nordenia.igrasp.main.activity.StructureTrend;
import com.nordenia.igrasp.main.module.Account;
import com.nordenia.igrasp.main.module.Budget;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GDBProxy{
	/**
	 * Handle used by every query in this class; it is fetched in the constructor and never
	 * reassigned, opened or closed here.
	 */
	private SQLiteDatabase db;
	public GDBProxy(SqlliteDAO dao){
		db=dao.getDb();
	
	}
	
	//获取某月各支出分类的结构数据
	public List<GHomeStructureView.StrctureDataItem> getMonthStructureData(int month,Date startDate){
		List<GHomeStructureView.StrctureDataItem> items=new ArrayList<GHomeStructureView.StrctureDataItem>();
		// The day count comes from DateUtil for the same month offset and start date, and it is
		// used only as the divisor for the per-day average.
		int dayCount=DateUtil.dayCountOfMonth(month,startDate);
		// A zero day count is replaced by 1, so in that case each item's average equals its total
		// instead of becoming infinite.
		if(dayCount==0){
			dayCount=1;
		}
		String sql="";
		Cursor cursor=null;
		// Month 0 means the current month from its first day through today. Any other value is an
		// offset of whole months: -1 runs from 'start of month','-1 month' (first of last month)
		// to 'start of month','0 month','-1 day' (last day of last month). Positive offsets select
		// future months.
		if(month==0){
			sql="SELECT SUM(price) AS total,s.ShortName,s.name,s.id"
			   +" AS subjectId FROM TBillRecord t,TSubject s"+
			   " WHERE s.id=t.subjectId"+
			   " AND s.type=2 AND t.deleted=0 AND recordDate"+
			   " BETWEEN DATE('now','start of month','0 month','localtime') AND DATE('now','localtime')"+
			   " GROUP BY subjectId ORDER BY total DESC";
		cursor=db.rawQuery(sql,null);
		}else{
			 sql="SELECT SUM(price) AS total,s.ShortName,s.name,s.id"
					 +" AS subjectId FROM TBillRecord t,TSubject s"+
					 " WHERE s.id=t.subjectId"+
					 " AND s.type=2 AND t.deleted=0 AND recordDate"+
					 " BETWEEN DATE('now','start of month','"+month+" month','localtime') AND DATE('now','start of month','"+(month+1)+" month','-1 day','localtime')"+
					 " GROUP BY subjectId ORDER BY total DESC";	
		cursor=db.rawQuery(sql, null);
		}
	try{
		// Rows arrive largest total first, one per subject of type 2. The subject id is read as
		// text.
		while(cursor.moveToNext()){
			GHomeStructureView.StrctureDataItem item=new GHomeStructureView.StrctureDataItem();
			item.setsId(cursor.getString(cursor.getColumnIndex("subjectId")));
			item.setsName(cursor.getString(cursor.getColumnIndex("name")));
			item.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
			item.setsShortName(cursor.getString(cursor.getColumnIndex("ShortName")));
			// Average per day for the period: a 310.5 total over a 31-day month gives about 10.02.
			// dayCount was forced to at least 1 above, so this never divides by zero.
			item.setAvg(item.getTotal()/dayCount);
			items.add(item);
		}
	} finally{
		cursor.close();
	 }
	return items;
	}
	
	//结构变动的月度信息
	public List<StructureTrend.AccountBillTrendItem> getMonthTrend(Date date){
		List<StructureTrend.AccountBillTrendItem> list=new ArrayList<StructureTrend.AccountBillTrendItem>();
		// The offset is used as in the non-zero branch of getMonthStructureData. Unlike that
		// branch, an offset of 0 here covers the whole current month, including days after today.
		int month=DateUtil.getMonthDistance(date);
      // One row per distinct recordDate. The day column is the two-digit day of the month, read
      // back as text and parsed in base 10 ("08" is not octal).
      String sql="SELECT SUM(price) as total,recordDate"+
    		  ",STRFTIME('%d',recordDate,'localtime') as day"
    		  +" FROM TBillRecord t,TSubject s"+
  		   " WHERE s.id=t.subjectId"+
  		   " AND s.type=2 AND t.deleted=0 AND recordDate"+
  		   " BETWEEN DATE('now','start of month','"+month+" month','localtime') AND DATE('now','start of month','"+(month+1)+" month','-1 day','localtime')"+
  		   " GROUP BY recordDate ORDER BY recordDate";
      Cursor cursor=db.rawQuery(sql, null); 
      try
      { 
    	  while(cursor.moveToNext()){
  		StructureTrend.AccountBillTrendItem item=new StructureTrend.AccountBillTrendItem();
		// recordDate is read as text and parsed by StringUtil, so each item carries both the full
		// date and the day number.
		item.setDate(StringUtil.ConverStrToDate(cursor.getString(cursor.getColumnIndex("recordDate"))));
		item.setDayTotal(cursor.getDouble(cursor.getColumnIndex("total")));
		item.setDay(Integer.parseInt(cursor.getString(cursor.getColumnIndex("day"))));
		list.add(item);
      } 
    }finally
    { 
	        cursor.close();
        
	 } 
	  
		return list;
	}
	
	//获取某一天的结构数据
	public List<GHomeStructureView.StrctureDataItem> getDayStructureData(Date day){
		List<GHomeStructureView.StrctureDataItem> items=new ArrayList<GHomeStructureView.StrctureDataItem>();
		// Matches a single day by string equality on recordDate, so only rows stored in exactly
		// the format that ConverDatetoStr produces are found. This query also returns the
		// subject's bmp for the item image.
		String sql="SELECT SUM(price) AS total,s.ShortName,s.bmp,s.name,s.id"
				   +" AS subjectId FROM TBillRecord t,TSubject s"+
				   " WHERE s.id=t.subjectId"+
				   " AND t.deleted=0"+
				   " AND s.type=2 AND recordDate"+
				   "=?"+
				   " GROUP BY subjectId ORDER BY total DESC";
		
		// The day is passed as a bound argument rather than concatenated into the SQL.
		Cursor cursor=db.rawQuery(sql,new String[]{StringUtil.ConverDatetoStr(day)});
		try{
			while(cursor.moveToNext()){
				GHomeStructureView.StrctureDataItem item=new GHomeStructureView.StrctureDataItem();
				item.setsId(cursor.getString(cursor.getColumnIndex("subjectId")));
				item.setsName(cursor.getString(cursor.getColumnIndex("name")));
				item.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
				item.setsShortName(cursor.getString(cursor.getColumnIndex("ShortName")));
				item.setImage(cursor.getString(cursor.getColumnIndex("bmp")));
				items.add(item);
			}
		}finally{
			cursor.close();
		}
		
		return items;
	}
	
	
	//得到本月统计数据
	public List<StructureTrend.AccountBillTrendItem> getEverydayBudgetSpends(){
		List<StructureTrend.AccountBillTrendItem> list=new ArrayList<StructureTrend.AccountBillTrendItem>();
		// Only expense bills (type 2) are summed. Rows come newest first.
		String sql="SELECT SUM(price) AS total,"+
				 "STRFTIME('%d',recordDate,'localtime') as day"+
				 " FROM TBillRecord"+
				 " WHERE deleted=0 AND billType=2 AND "+
				 "recordDate BETWEEN DATE('now','start of month','0 month','localtime') AND DATE('now','localtime')"+
				 " GROUP BY recordDate ORDER BY recordDate DESC";
		// The filter uses the record's own billType with no join to TSubject, so it follows a
		// different column than the subject-type filters used elsewhere. Items get only a day
		// number and a total, with no full date.
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				StructureTrend.AccountBillTrendItem item=new StructureTrend.AccountBillTrendItem();
				item.setDayTotal(cursor.getDouble(cursor.getColumnIndex("total")));
				item.setDay(Integer.parseInt(cursor.getString(cursor.getColumnIndex("day"))));
				list.add(item);
			}
		}
		finally{
			cursor.close();
		}
		return list;
	}
	
	//获取折线的统计数据
	public List<GReportTrend.ChartValueItem> getRecent7daySpends(){
		List<GReportTrend.ChartValueItem> list=new ArrayList<GReportTrend.ChartValueItem>();
		// 'start of day','-6 day' gives six days ago, so the range is today plus the six days
		// before it, seven days in all. Days without bills produce no row. X is the day of the
		// month, so a range that crosses a month end reads 29,30,1,2...; ordering by recordDate
		// keeps the points in time order even when the day numbers wrap.
		String sql="SELECT SUM(price) as total,recordDate"+
	    		  ",STRFTIME('%d',recordDate,'localtime') as day"
	    		  +" FROM TBillRecord b,TSubject s"+
	  		   " WHERE b.deleted=0 AND  b.[subjectId]=s.[id]" +
	  		   " AND s.[type]=2 AND recordDate"+
	  		   " BETWEEN DATE('now','start of day','-6 day','localtime') AND DATE('now','localtime')"+
	  		   " GROUP BY recordDate ORDER BY recordDate ASC";
		    Cursor cursor=db.rawQuery(sql, null); 
		 try{
			 while(cursor.moveToNext()){
		  		GReportTrend.ChartValueItem item=new GReportTrend.ChartValueItem();
		  		item.setX(Integer.parseInt(cursor.getString(cursor.getColumnIndex("day"))));
		  		item.setY(cursor.getDouble(cursor.getColumnIndex("total")));
		  		list.add(item);  
		  		}
		 }finally{
			 cursor.close();
		 }
		return list;
	}
	
	//得到当前日期的支出的排行
	public List<GReportDay.ChartDayValueItem> getTodayTop5Record(){
		List<GReportDay.ChartDayValueItem> list=new ArrayList<GReportDay.ChartDayValueItem>();
		// Returns individual records rather than per-subject sums, so one subject can appear
		// several times. LIMIT 0,5 means offset 0 and at most five rows, with the highest prices
		// first.
		String sql="SELECT s.name,b.price"+
			 " FROM TBillRecord b,TSubject s"+
			 " WHERE s.[id]=b.[subjectId]"+
			 " AND s.type=2 AND  b.deleted=0"+                                                    
			 " AND b.[recordDate]=DATE('now','localtime')"+
			 " ORDER BY price DESC LIMIT 0,5";
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				GReportDay.ChartDayValueItem item=new GReportDay.ChartDayValueItem();
				item.setX(cursor.getString(cursor.getColumnIndex("name")));
				item.setY(cursor.getDouble(cursor.getColumnIndex("price")));
				list.add(item);
			}	
		}
		finally{
			cursor.close();
		}
		return list;
	}
	
	//得到当月的标签为冲动消费的数值的排行数据
	public List<GReportDay.ChartDayValueItem> getTop5TagRecord(){
		List<GReportDay.ChartDayValueItem> list=new ArrayList<GReportDay.ChartDayValueItem>();
		// Month-to-date records whose tagNames contain a fixed tag text anywhere (LIKE with % on
		// both sides), highest five prices first.
		String sql="SELECT "+" b.price,s.[name]"+
				 " FROM TBillRecord b,TSubject s"+
				 " WHERE b.deleted=0 AND b.[subjectId]"+
				 " = s.[id] AND s.[type]=2"+
				 " AND b.[tagNames] like '%\u51b2\u52a8\u6d88\u8d39%' AND recordDate"+
				 " BETWEEN DATE('now','start of month','0 month','localtime') AND DATE('now','localtime')"+
				 " ORDER BY price DESC LIMIT 0,5";
		Cursor cursor=db.rawQuery(sql,null);
		try{
			while(cursor.moveToNext()){
				GReportDay.ChartDayValueItem item=new GReportDay.ChartDayValueItem();
				item.setX(cursor.getString(cursor.getColumnIndex("name")));//这里设置的是subject类名
				item.setY(cursor.getDouble(cursor.getColumnIndex("price")));
				list.add(item);
			}
		}
		finally{
			cursor.close();
		}
		return list;
	}
	
	//本月标签为冲动消费的支出合计
	public double geImpulsiveValue(){
		  Cursor cur;
		  		// Same filter as getTop5TagRecord but summed. An aggregate without GROUP BY
		  		// returns exactly one row, so the loop reads it once.
		  		String sql="SELECT "+" SUM(price)"+
		  				 " FROM TBillRecord b,TSubject s"+
		  				 " WHERE b.deleted=0 AND b.[subjectId]"+
		  				 " = s.[id] AND s.[type]=2"+
		  				 " AND b.[tagNames] like '%\u51b2\u52a8\u6d88\u8d39%' AND recordDate"+
		  				 " BETWEEN DATE('now','start of month','0 month','localtime') AND DATE('now','localtime') ";
		  				cur = db.rawQuery(sql, null);

		  		// Stays 0 only if the cursor returns no row at all.
		  		double value = 0;
		  		while(cur.moveToNext()){
		  			value = cur.getDouble(0);
		  		}
		return value;
	}
	
	//资产详情，支出历史每月的金额
	public List<GReportTrend.ChartValueItem> getMonthTotalSpends(){
		// Passes bill type 2 into the per-month yearly totals.
		return getMonthTotalSpends(2);
	}
	
	//资产详情，收入历史每月的金额
	public List<GReportTrend.ChartValueItem> getMonthTotalIncome(){
		// Passes bill type 1 into the same per-month query.
		return getMonthTotalSpends(1);
	}
	
	
	//资产详情，历史结余
	public List<GReportTrend.ChartValueItem> getMonthTotalRemain(){
		// Both lists have X as a month number from 1 to 12. The result uses the zero-based index i
		// as X. Example: income (3, 500) and expense (3, 200) give, at i=2, an item with X=2 and
		// Y=300.
		List<GReportTrend.ChartValueItem> list=new ArrayList<GReportTrend.ChartValueItem>();
		List<GReportTrend.ChartValueItem> outlist=getMonthTotalSpends(2);
		List<GReportTrend.ChartValueItem> inlist=getMonthTotalSpends(1);
		// The loop bound is the month count from DateUtil. Months from that count onward are never
		// visited even if data exists for them.
		int month=DateUtil.getMonethOfYear();
		// Set when either list has an entry for the month. A month with only expense still yields
		// an item, with a negative Y.
		boolean found=false;
		for(int i=0;i<month;i++){
			double in=0;
			for(GReportTrend.ChartValueItem temp:inlist){
				if(temp.getX()==i+1){
					in=temp.getY();
					found=true;
					break;
				}
			}
			double out=0;
			for(GReportTrend.ChartValueItem temp:outlist){
				if(temp.getX()==i+1){
					out=temp.getY();
					found=true;
					break;
				}
			}
			if(found){
				GReportTrend.ChartValueItem item=new GReportTrend.ChartValueItem();
				item.setX(i);
				item.setY(in-out);
				list.add(item);
				// Reset so the next month is judged only on its own entries.
				found=false;
			}
		}
		return list;
	}
	
	/**
	 * Sum of currTotal over accounts with deleted=0.
	 */
	public double getAssets(){
		// The aggregate returns one row, so value ends up as that sum.
		Cursor cur = db.rawQuery("SELECT SUM(currTotal) FROM TAccount where deleted =0",null);
		double value = 0;
		while(cur.moveToNext()){
			value = cur.getDouble(0);
		}
		return value;
	}
	
	

	
	
	
	//某月的收入
	public double getMonthInCome(int month){
		String sql="";
		// Month 0 covers the current month through today. A non-zero offset covers that whole
		// month, from the first day to the last. Only records joined to subjects of type 1 are
		// summed.
		if(month==0){
			     sql="SELECT  SUM(price)"+
							  " FROM TBillRecord b,TSubject s"+
							  " WHERE b.deleted=0 AND  b.[subjectId]" +
							  " = s.[id] AND s.[type]=1 AND recordDate"+
							  " BETWEEN DATE('now','start of month','0 month','localtime') AND DATE('now','localtime')";
		}else{
			
			sql="SELECT  SUM(price)"+
					  " FROM TBillRecord b,TSubject s"+
					  " WHERE b.deleted=0 AND b.[subjectId]"+
					  " = s.[id] AND s.[type]=1 AND recordDate"+
					  " BETWEEN DATE('now','start of month','"+month+" month','localtime') AND DATE('now','start of month','"+(month+1)+" month','-1 day','localtime')";
			
		}
		Cursor cur = db.rawQuery(sql, null);

		double value = 0;
		while(cur.moveToNext()){
			value = cur.getDouble(0);
		}
		return value;
	}
	//某月的支出
	public double getMonthExpense(int month){
		
		String sql="";
		// Same ranges as getMonthInCome, but summing subjects of type 2.
		if(month==0){
		     sql="SELECT  SUM(price)"+
						  " FROM TBillRecord b,TSubject s"+
						  " WHERE b.deleted=0 AND b.[subjectId]"+
						  " = s.[id] AND s.[type]=2 AND recordDate"+
						  " BETWEEN DATE('now','start of month','0 month','localtime') AND DATE('now','localtime')";
	}else{
		
		sql="SELECT  SUM(price)"+
				  " FROM TBillRecord b,TSubject s"+
				  " WHERE b.deleted=0 AND b.[subjectId]"+
				  " = s.[id] AND s.[type]=2 AND recordDate"+
				  " BETWEEN DATE('now','start of month','"+month+" month','localtime') AND DATE('now','start of month','"+(month+1)+" month','-1 day','localtime')";
		
	}
		Cursor cur = db.rawQuery(sql, null);

		double value = 0;
		while(cur.moveToNext()){
			value = cur.getDouble(0);
		}
		return value;
	}
	

	
	//本年每月指定类型账单的合计
	public List<GReportTrend.ChartValueItem> getMonthTotalSpends(int BillType){
		List<GReportTrend.ChartValueItem> list=new ArrayList<GReportTrend.ChartValueItem>();
		// Year to date: 'start of year','0 years' gives 1 January of this year, and the range ends
		// today. The filter uses the record's billType column, which getMonthTotalSpends() and
		// getMonthTotalIncome() set to 2 and 1.
		String sql="SELECT SUM(price) as total"+
				",STRFTIME('%m',recordDate,'localtime') as monthvalue"+
				" FROM TBillRecord WHERE "+
				"deleted=0 AND recordDate"+
				 " BETWEEN DATE('now','start of year','0 years','localtime') AND DATE('now','localtime') "+
				 " AND billType="+BillType+
				 " GROUP BY monthvalue ORDER BY monthvalue ASC";
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				GReportTrend.ChartValueItem item=new GReportTrend.ChartValueItem();
				// '%m' yields a zero-padded "01".."12", so grouping and text ordering also sort by
				// month correctly, and parseInt turns it into 1..12.
				item.setX(Integer.parseInt(cursor.getString(cursor.getColumnIndex("monthvalue"))));
				item.setY(cursor.getDouble(cursor.getColumnIndex("total")));
				list.add(item);
			}
		}finally{
			cursor.close();
		}
		return list;
	}
	
	
	//获取各账户的余额
	public List<AssetsAccountSet.AssetAccountItem> getAccounts(Context context){
		List<AssetsAccountSet.AssetAccountItem> list=new ArrayList<AssetsAccountSet.AssetAccountItem>();
		// Accounts are loaded through the model layer with a fresh condition that has nothing
		// added to it, and not by raw SQL like the rest of this class.
		Account account=new Account(context);
		 TableFactory.SqliteCondition condition=new TableFactory.SqliteCondition();
		 List<BaseObject> listBo=account.loadList(condition);
		 for(BaseObject at:listBo){
			 // Each loaded object is cast to Account, so loadList must return Account instances
			 // here.
			 Account node=(Account)at;
			 AssetsAccountSet.AssetAccountItem item=new AssetsAccountSet.AssetAccountItem();
			 item.setName(node.getAdapterAccountName());
			 item.setTotal(node.getCurrTotal());
			 list.add(item);
		 }
		return list;
	}
	
	
	//获得全局的本月预算值
	public  double getMonthBudget(){
		// The global monthly budget is the TBudget row with subjectId 2, the same key that
		// updateBudgetTotal writes. If several rows match, the last one the cursor returns is
		// used.
		Cursor cur = db.rawQuery("SELECT total FROM TBudget WHERE subjectId=2 AND deleted=0",null);
		double value = 0;
		while(cur.moveToNext()){
			value = cur.getDouble(0);
		}
		return value;
	}
	
	//获得预算列表
	public List<BudgetSetActivity.BudgetItem> getBudgetList(){
		List<BudgetSetActivity.BudgetItem> list=new ArrayList<BudgetSetActivity.BudgetItem>();
		// The left join keeps every undeleted first-level subject of type 2 even when it has no
		// budget row. Its budgetid, total and userId columns are then NULL. A subject with several
		// budget rows appears once per row.
		String sql="select s.id subjectid,s.bmp,s.name subjectname,b.[id] budgetid,b.["
				+"total],b.userId "
				+" from TSubject s left join TBudget b"
				+" on s.[id] = b.subjectid " //添加 左连引用
				+" where s.[type] = 2" //只取支出科目
				+" and (s.deleted is null or s.deleted = 0) " //是否删除
				+" and s.level = 1 ";//只取一级科目
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while (cursor.moveToNext()) {
				BudgetSetActivity.BudgetItem item=new BudgetSetActivity.BudgetItem();
				item.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectid")));
				item.setBudgetId(cursor.getInt(cursor.getColumnIndex("budgetid")));
				item.setSubjectName(cursor.getString(cursor.getColumnIndex("subjectname")));
				item.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
				item.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				item.setBmp(cursor.getString(cursor.getColumnIndex("bmp")));
				list.add(item);
			}
		}
		finally{
			cursor.close();
		}
		
		return list;
	}
	//更新月度预算
	public boolean updateBudgetTotal(Context context,double value){
		 // Stays false unless the update or insert reports success.
		 boolean update=false;
		 Budget budget=new Budget(context);
		 TableFactory.SqliteCondition sc=new TableFactory.SqliteCondition();
		 // Looks up the budget row keyed by subject 2, which is what getMonthBudget reads.
		 sc.addCondition("subjectid", String.valueOf(2));
		 
		List<BaseObject> listBo=budget.loadList(sc);
		 // If rows match, only the first is changed. Otherwise a new row is filled in with subject
		 // 2, the current time as its stamp and deleted=false, then inserted.
		 if(listBo!=null&&listBo.size()>0){
			 budget=(Budget)listBo.get(0);
			 budget.setTotal(value);
			 update=budget.update();
		 }else{
			 budget.setTotal(value);
			 budget.setSubjectId(2);
			 budget.setOpStamp(new Date());
			 budget.setDeleted(false);
			 update=budget.insert();
		 }
		return update;
	}	
	
	
	//执行的事件列表
	public List<GHomeEvents.EventDoingItem> getOnGoningEvent(){
		List<GHomeEvents.EventDoingItem> list=new ArrayList<GHomeEvents.EventDoingItem>();
		// One-off plans (dayType -1) with status 0 whose start date is today or earlier, oldest
		// start first. The 'localtime' modifier on startDate makes SQLite treat the stored value
		// as UTC and shift it to local time before comparing.
		String sql="SELECT p.id,p.name,p.startDate,total,p.note FROM TPlan P"+
				   " WHERE p.deleted=0"+
				   " AND p.dayType = -1" +
				   " AND p.status = 0"+
				   " AND DATE(p.startDate,'localtime') <= DATE('now','localtime')"+
				   " ORDER BY startDate";
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				GHomeEvents.EventDoingItem item=new GHomeEvents.EventDoingItem();
				item.setPlanId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
				item.setNote(cursor.getString(cursor.getColumnIndex("note")));
				item.setStartDate(StringUtil.ConverStrToDate(cursor.getString(cursor.getColumnIndex("startDate"))));
				item.setBudget(cursor.getDouble(cursor.getColumnIndex("total")));
				list.add(item);
			}
		}finally{
			cursor.close();
		}
		return list;
	}
	
	//事件已经花费的金额数
	public double getEventUsedCount(int planId ){
		// Net amount for one plan: bills of type 1 subtract and type 2 add. Example: expenses of
		// 300 and 50 with income of 100 give 250. Other bill types are excluded by the IN list.
		Cursor cur= db.rawQuery("SELECT SUM(CASE billtype WHEN 1 THEN -price"+
				" ELSE price END) FROM TBillRecord where "
				+"billtype IN(1,2) AND deleted=0 AND planId=?",new String[]{String.valueOf(planId)});
		double value=0;
		while(cur.moveToNext()){
			value=cur.getDouble(0);
		}
		return value;
	}
	
	
	//获取未来的事件数据
	public List<GReportEventFuture.ReportEventItem> getFutureEvent(){
		List<GReportEventFuture.ReportEventItem> list=new ArrayList<GReportEventFuture.ReportEventItem>();
		// Same plan filter as getOnGoningEvent but with the start date strictly after today. A
		// status-0 one-off plan with a start date therefore lands in exactly one of the two lists.
		String sql="SELECT p.id,p.name,p.startDate,p.note,total FROM TPlan P"+
				   " WHERE p.deleted=0"+
				   " AND p.dayType = -1" +
				   " AND p.status = 0"+
				   " AND DATE(p.startDate,'localtime') > DATE('now','localtime')"+
				   " ORDER BY startDate";
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				GReportEventFuture.ReportEventItem item=new GReportEventFuture.ReportEventItem();
				item.setPlanId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setPlanName(cursor.getString(cursor.getColumnIndex("name")));
				item.setStartDate(StringUtil.ConverStrToDate(cursor.getString(cursor.getColumnIndex("startDate"))));
				item.setBudget(cursor.getDouble(cursor.getColumnIndex("total")));
				item.setNote(cursor.getString(cursor.getColumnIndex("note")));
				list.add(item);
			}
		}finally{
			cursor.close();
		}
		return list;
	}
	
	//获取已完成的事件及其完成金额
	public List<GReportEventFuture.ReportEventItem> getPassEvent(){
		List<GReportEventFuture.ReportEventItem> list=new ArrayList<GReportEventFuture.ReportEventItem>();
		// Finished one-off plans (status 1) with no date filter, ordered by endDate.
		String sql="SELECT p.id,p.name,p.startDate,p.note,p.[finishedtotal],p.[endDate]"+
				" FROM TPlan P" +
						" WHERE p.deleted=0" +
						" AND p.dayType = -1" +
						" AND p.status = 1" +
					    " ORDER BY endDate";
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				GReportEventFuture.ReportEventItem item=new GReportEventFuture.ReportEventItem();
				item.setPlanId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setPlanName(cursor.getString(cursor.getColumnIndex("name")));
				item.setStartDate(StringUtil.ConverStrToDate(cursor.getString(cursor.getColumnIndex("startDate"))));
				// For finished plans the budget field holds finishedtotal, not the planned total.
				item.setBudget(cursor.getDouble(cursor.getColumnIndex("finishedtotal")));
				item.setEndDate(StringUtil.ConverStrToDate(cursor.getString(cursor.getColumnIndex("endDate"))));
				list.add(item);
			}
		}finally{
			cursor.close();
		}
		
		return list;
	}
	
	//获取周期事件数据
	public List<GReportEventCycle.CycleEvnentItem> getCycleEvent(){
		List<GReportEventCycle.CycleEvnentItem> list=new ArrayList<GReportEventCycle.CycleEvnentItem>();
		// Plans with any dayType other than -1 count as cycle plans. Only active ones with a
		// positive id are returned, in no particular order.
		String sql="SELECT p.id,p.name,p.note,p.[dayType]"+
		" FROM TPlan P"+
		" WHERE p.deleted=0" +
		" AND p.dayType != -1"+
		" AND p.status = 0 AND p.id>0";
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				GReportEventCycle.CycleEvnentItem item=new GReportEventCycle.CycleEvnentItem();
				item.setPlanId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setDayType(cursor.getInt(cursor.getColumnIndex("dayType")));
				item.setNote(cursor.getString(cursor.getColumnIndex("note")));	
				list.add(item);
			}
		}finally{
			cursor.close();
		}
		return list;
	}

	//获取周期事件和当前事件 记录记账词语
	public List<CustomArrayAdapter.BillRecordEventItem> getBillRecordEvent(){
		List<CustomArrayAdapter.BillRecordEventItem> list=new ArrayList<CustomArrayAdapter.BillRecordEventItem>();
		// Active one-off plans already started, plus every active cycle plan, sorted together by
		// startDate. The type flag is true only for one-off plans.
		String sql="SELECT p.id,p.dayType,p.name"+
		" FROM TPlan P"+
		" WHERE p.deleted=0" +
	    " AND id>0"+
	    " AND p.status = 0"+
		" AND ((p.dayType = -1 AND DATE(p.startDate,'localtime') <= DATE('now','localtime')) OR (p.dayType != -1))"+
		" ORDER BY startDate";
		
		Cursor cursor=db.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				CustomArrayAdapter.BillRecordEventItem item=new CustomArrayAdapter.BillRecordEventItem();
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setType(cursor.getInt(cursor.getColumnIndex("dayType"))==-1);
				list.add(item);
			}
		}finally{
			cursor.close();
		}

		return list;
	}
	//获取账单记录总数
	public int getMaxBillCount(){
		// Counts every bill row, including ones marked deleted.
		Cursor cur= db.rawQuery("SELECT COUNT(id) FROM TBillRecord",null);
		int value=0;
		while(cur.moveToNext()){
			value=cur.getInt(0);
		}
		return value;
	}
	
	public int getxAccountCount(){
		// Counts undeleted accounts with a positive id only.
		Cursor cur= db.rawQuery("SELECT COUNT(id) FROM TAccount WHERE id>0 AND deleted=0",null);
		int value=0;
		while(cur.moveToNext()){
			value=cur.getInt(0);
		}
		return value;
	}
	/**
	 * Returns the id of the plan's undeleted bill with the latest recordDate, or 0 when the plan
	 * has none.
	 */
	public int getLastBillIdInCycleEvent(int planid){
		String sql="SELECT b.id"
				+" FROM TBillRecord"
				+" b"
				+" WHERE b.deleted=0"
				+" AND b.id>0"
				+" AND b.planId='"+planid+"'"
				+" ORDER BY recordDate"
				+" DESC LIMIT 0,1";
		Cursor cur = db.rawQuery(sql, null);
		int value=0;
		while(cur.moveToNext()){
			value=cur.getInt(0);
		}
		return value;
	}
	
	//周期event下的获取base id
	// The user's bills of the plan up to today, newest first, however many periods ago the newest is.
	public List<Integer> getBillIdInCycleEvent(int planid ,int userId){
		List<Integer> billList = new ArrayList<Integer>();
		String sql="SELECT b.id FROM TBillRecord b "
	   		  + "WHERE b.userId="+userId+" AND b.deleted=0"
	   		  +" AND DATE(b.[recordDate]) <= DATE('now','localtime')"
	   		  +" AND b.id>0 AND b.planId='"+planid+"' ORDER BY recordDate DESC";
		Cursor cur = db.rawQuery(sql, null);
		// Collects every matching id, so the list is empty when the user has no bills on the plan
		// up to today.
		while(cur.moveToNext()){
			billList.add(cur.getInt(0));
		}
		return billList;
	}
	
	//获取某一个周期某天的billid
	public int getBillIdInCycleEvent(int planid ,int offset,boolean isDay){
		String sql="";
		// With isDay the range starts offset days from today: offset -6 covers six days ago
		// through today. Otherwise it starts at the first of the month offset months away: 0
		// covers this month to date, -1 the first of last month through today. A positive offset
		// puts the start after today, so nothing matches and 0 is returned.
		if(isDay){
			sql="SELECT b.id FROM TBillRecord b"
			+" WHERE b.deleted=0"
			+" AND DATE(b.[recordDate]) BETWEEN DATE('now','start of day',"
			+"'"+offset+" day','localtime') AND DATE('now','localtime')"
			+" AND b.id>0 AND b.planId='"+planid+"'"
			+" ORDER BY recordDate"
			+" DESC LIMIT 0,1";
		}else{
			sql="SELECT b.id FROM TBillRecord b"
			+" WHERE b.deleted=0"
			+" AND DATE(b.[recordDate]) BETWEEN DATE('now','start of month',"
			+"'"+offset+" month','localtime') AND DATE('now','localtime')"
			+" AND b.id>0 "
			+" AND b.planId='"+planid+"' "
			+" ORDER BY recordDate"
			+" DESC LIMIT 0,1";
		}
		Cursor cur = db.rawQuery(sql, null);
		int value=0;
		while(cur.moveToNext()){
			// The LIMIT makes this the newest bill in the range, or 0 when none matches.
			value=cur.getInt(0);
		}
		return value;
	}
	
	//app重置
	public void appRest(){
		// Only rows with isSys=0 are removed, so system rows in every table remain; the kept
		// accounts go back to a zero balance. Each statement runs on its own, with no transaction
		// around the group.
		db.execSQL("DELETE FROM TBudget WHERE isSys=0");
		db.execSQL("DELETE FROM TPlan WHERE isSys=0");
		db.execSQL("DELETE FROM TBillTag  WHERE isSys=0");
		db.execSQL("DELETE FROM TUseCountRecord WHERE isSys=0");
		db.execSQL("DELETE FROM TBillRecord WHERE isSys=0");
		db.execSQL("DELETE FROM TAccount WHERE isSys=0");
		db.execSQL("UPDATE TAccount SET currTotal=0");
		// If any execSQL throws, the exception propagates; tables already cleared stay cleared and
		// the later statements do not run.
		db.execSQL("DELETE FROM TSubject WHERE isSys=0");
		db.execSQL("DELETE FROM TUser WHERE isSys=0");
		db.execSQL("DELETE FROM TFamly WHERE isSys=0");
	}
	
}
