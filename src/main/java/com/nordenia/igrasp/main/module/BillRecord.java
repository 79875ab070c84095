/*
 * Maps one bill row of TBillRecord with foreign keys to the subject, user, source account, target
 * account and plan, and keeps account balances and use counts in step with the bills. Each related
 * object is cached in a field and reloaded by key on every getter call when the key is above 0.
 * insert stores the row, bumps use counts through CountRecordInc, then moves the price into the
 * accounts. update first reads the stored row to work out the balance difference, then saves. Bill
 * types are 1 income, 2 expense and 3 transfer, where a transfer moves money from accountid to
 * descAccountid.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;

import java.util.Date;

@Table(name = "TBillRecord", synchron = true)
public class BillRecord extends BaseObject {
	/**
	 * Type codes stored in billType, each paired with the label that getBillTypeString returns.
	 */
	public static final int BILLTYPEINCOME = 1;
	public static final String BILLTYPEINCOMEString = "[收入]";
	public static final int BILLTYPEOUTEXPENSE = 2;
	public static final String BILLTYPEOUTEXPENSEString = "[支出]";
	public static final int BILLTYPETRANSFER = 3;
	public static final String BILLTYPETRANSFERString = "[转账]";
	/**
	 * 科目id
	 */
	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", foreignTable = "TSubject", autoIncrement = false, primaryKey = false, version = 1)
	private Integer subjectId;
	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", foreignTable = "TUser", autoIncrement = false, primaryKey = false, version = 1)
	private Integer userId;
	@ColumnInfo(type = ColumnInfo.dbType.DATE, length = 0, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private Date recordDate;
	@ColumnInfo(type = ColumnInfo.dbType.DOUBLE, length = 0, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private Double price;
	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private Integer billType;
	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 50, notNull = false, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String note;

	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", foreignTable = "TAccount", autoIncrement = false, primaryKey = false, version = 1)
	private Integer accountid;
	/**
	 * Target account of a transfer; insert and update credit it only when billType is
	 * BILLTYPETRANSFER.
	 */
	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", foreignTable = "TAccount", autoIncrement = false, primaryKey = false, version = 1)
	private Integer descAccountid;

	/**
	 * Caches filled by the getters below; these are not columns.
	 */
	private Account account;
	private Account descaccount;
	private TUser user;
	private Subject subject;

	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 100, notNull = false, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String tagNames;

	/**
	 * Not annotated, so it is held only in memory and not stored.
	 */
	private String dateName;

	public BillRecord() {

	}

	public BillRecord(Context context) {
		super(context);
	}

	/**
	 * The key must be set, because a null accountid throws on unboxing; the same holds for the
	 * other related-object getters. A key of 0 returns a blank Account, and a positive key reloads
	 * the cached object from the database on each call.
	 */
	public Account getAccount() {
		if (account == null)
			account = new Account(this.getContext());
		if (accountid > 0) {
			loadByPKey(accountid, account);
		}
		return account;
	}

	public Account getdescAccount() {
		if (descaccount == null)
			descaccount = new Account(this.getContext());
		if (descAccountid > 0) {
			loadByPKey(descAccountid, descaccount);
		}
		return descaccount;
	}

	public Subject getSubject() {
		if (subject == null)
			subject = new Subject(this.getContext());
		if (subjectId > 0) {
			loadByPKey(subjectId, subject);
		}
		return subject;
	}

	public TUser getTUser() {
		if (user == null)
			user = new TUser(this.getContext());
		if (userId > 0) {
			loadByPKey(userId, user);
		}
		return user;
	}

	/**
	 * Adds the parent subject's name when the parent exists and its level is above 0. For example,
	 * parent "Food" with subject "Lunch" gives "Food=>Lunch". getSubject reloads on each call, so
	 * this method reads the subject several times.
	 */
	public String getSubjectName() {
		String subname = this.getSubject().getName();
		if (this.getSubject().GetParSubject() != null
				&& this.getSubject().GetParSubject().getLevel() > 0) {
			subname = this.getSubject().GetParSubject().getName() + "=>"
					+ subname;
		}
		return subname;
	}

	public String getAccountName() {
		return this.getAccount().getAdapterAccountName();
	}

	public String getdescAccountName() {
		return this.getdescAccount().getAdapterAccountName();
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getBillType() {
		return billType;
	}

	public void setBillType(Integer billType) {
		this.billType = billType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getAccountid() {
		return accountid;
	}

	public void setAccountid(Integer accountid) {
		this.accountid = accountid;
	}

	public Integer getDescAccountid() {
		return descAccountid;
	}

	public void setDescAccountid(Integer descAccountid) {
		this.descAccountid = descAccountid;
	}

	public String getDateName() {
		return dateName;
	}

	public void setDateName(String dateName) {
		this.dateName = dateName;
	}

	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 100, notNull = false, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String photoUrl;

	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", foreignTable = "TPlan", autoIncrement = false, primaryKey = false, version = 1)
	private Integer planId;
	private Plan plan;

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public Integer getPlanId() {
		return planId;
	}

	public void setPlanId(Integer planId) {
		this.planId = planId;
	}

	public Plan getPlan() {
		if (plan == null)
			plan = new Plan(this.getContext());
		if (planId > 0) {
			loadByPKey(planId, plan);
		}
		return plan;
	}

	/**
	 * Writes one use count for obj at the given level. FindObject fills ucount from obj; if that
	 * leaves the id null the record is inserted, otherwise it is updated.
	 */
	private void IncOneRecord(BaseObject obj, Integer level) {
		UseCountRecord ucount = new UseCountRecord(context);
		ucount.FindObject(obj);
		ucount.setLevel(level);
		if (ucount.getId() == null)
			ucount.insert();
		else
			ucount.update();
	}

	/**
	 * A transfer counts its target account; other bills count the subject and, when its level is
	 * above 1, its parent too. The source account is counted for every type, so a transfer counts
	 * two accounts.
	 */
	private void CountRecordInc() {
		if (this.billType == BILLTYPETRANSFER) {
			IncOneRecord(this.getdescAccount(), 1);
		} else {
			IncOneRecord(this.getSubject(), this.getSubject().getLevel());
			if (this.getSubject().getLevel() > 1)
				IncOneRecord(this.getSubject().GetParSubject(), this
						.getSubject().GetParSubject().getLevel());
		}
		IncOneRecord(this.getAccount(), 1);
	}

	@Override
	public boolean insert(Integer sex) {
		// 首先，记录 use count表
		boolean ret = super.insert(sex);
		this.CountRecordInc();
		// 其次，查找本记录依赖的其他记录，进行计算，并保存
		Account acc = this.getAccount();
		// Income adds the price to the account, expense subtracts it, and a transfer subtracts it
		// from the source and adds it to the target. For example, a transfer of 50 moves the
		// source by -50 and the target by +50. Any other type changes no balance, and these
		// updates do not depend on ret.
		Double dPrice = this.getPrice();
		Double price = dPrice;
		if (this.billType.intValue() == BillRecord.BILLTYPEINCOME) {
			price = dPrice;
			acc.UpdateTotal(price);
		} else if (this.billType.intValue() == BillRecord.BILLTYPEOUTEXPENSE) {
			price = -dPrice;
			acc.UpdateTotal(price);
		} else if (this.billType.intValue() == BillRecord.BILLTYPETRANSFER) {
			price = -dPrice;
			acc.UpdateTotal(price);
			Account descacc = this.getdescAccount();
			descacc.UpdateTotal(dPrice);
		}
		return ret;
	}

	/**
	 * Loads the stored version of this bill before super.update overwrites it, so the old account
	 * ids and price can be compared with the new ones. Null old ids count as 0.
	 */
	@Override
	public boolean update() {
		BillRecord br = new BillRecord(context);
		br.loadByPKey(this.getId().intValue());
		Integer oldAccountId = br.getAccountid();
		Integer olddescAccountId = br.getDescAccountid();
		if (oldAccountId == null) {
			oldAccountId = 0;
		}
		if (olddescAccountId == null) {
			olddescAccountId = 0;
		}

		Double old = br.getPrice();
		Double change = Double.valueOf(0);
		// 首先，找到老的AccountID,如果与现在的ID相等，那么change=新的price-老的price
		Account acc = this.getAccount();
		Account oldacc = null;
		// Same account: only the difference moves, and old is zeroed so the old-account branch
		// adds nothing; for example, an expense edited from 30 to 45 takes 15 more off. Different
		// account: the new account takes the full new price and, if the old id is above 0, the old
		// account gets the old price back. For example, moving that 30 expense to another account
		// as 45 takes 45 from the new one and returns 30 to the old one.
		if (oldAccountId.equals(this.getAccountid())) {
			change = this.getPrice() - old;
			old = Double.valueOf(0);
		} else {
			change = this.getPrice();
			if (oldAccountId > 0) {
				oldacc = new Account(this.getContext());
				oldacc.loadByPKey(oldAccountId, oldacc);
			}
		}
		Boolean changeAccount = !change.equals(0);
		if (changeAccount) {
			if (this.billType.intValue() == BillRecord.BILLTYPEINCOME) {
				acc.UpdateTotal(change);
				if (oldacc != null) {
					oldacc.UpdateTotal(-old);
				}
			} else if (this.billType.intValue() == BillRecord.BILLTYPEOUTEXPENSE) {
				acc.UpdateTotal(-change);
				if (oldacc != null) {
					oldacc.UpdateTotal(old);
				}
			} else if (this.billType.intValue() == BillRecord.BILLTYPETRANSFER) {
				acc.UpdateTotal(-change);
				if (oldacc != null) {
					oldacc.UpdateTotal(old);
				}
				Account descacc = this.getdescAccount();
				// The target takes the price difference; when the target itself changed, the new
				// target takes the whole new price and the old one gives the old price back.
				if (olddescAccountId > 0
						&& !olddescAccountId.equals(this.getDescAccountid())) {
					// For example, if the target changes from account 8 to 9 and the price goes
					// from 30 to 45, account 9 gains 45 and account 8 loses 30. With the same
					// target, the same edit adds just 15.
					descacc.UpdateTotal(this.getPrice());
					Account olddescacc = new Account(this.getContext());
					olddescacc.loadByPKey(olddescAccountId, olddescacc);
					olddescacc.UpdateTotal(-br.getPrice());
				} else
					descacc.UpdateTotal(this.getPrice() - br.getPrice());
			}
		}
		// Saved last, after the balances, so that the row read at the start still held the old
		// values.
		return super.update();
	}

	public String getTagNames() {
		return tagNames;
	}

	public void setTagNames(String tagNames) {
		this.tagNames = tagNames;
	}

	/**
	 * Compares the unboxed billType, so it must not be null. A value of 1 or 2 gives its own
	 * label, and any other value gives the transfer label.
	 */
	public String getBillTypeString() {
		return this.billType == BillRecord.BILLTYPEINCOME ? BillRecord.BILLTYPEINCOMEString
				: (this.billType == BillRecord.BILLTYPEOUTEXPENSE ? BillRecord.BILLTYPEOUTEXPENSEString
						: BillRecord.BILLTYPETRANSFERString);
	}
}
