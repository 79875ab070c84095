/*
 * Robolectric tests on the app the manifest starts. One saves and edits a bill under a German
 * default locale and reads account 1's currtotal back from SQLite. The other drives TableFactory
 * and SqlliteDAO directly, reaching a non-public constructor through reflection.
 */
package com.nordenia.igrasp.main.activity;

import static com.nordenia.igrasp.AppTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.SqlliteDAO;
import com.nordenia.igrasp.db.Table;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.main.module.BillRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Locale;

/** Account balances after bills are saved and edited, and the database layer beneath them. */
@RunWith(RobolectricTestRunner.class)
public class BillBalanceTest {

	/** On a device whose locale writes 12,5, saving and editing an expense still moves the balance by the amount. */
	@Test
	public void commaLocaleAmounts() {
		setupDone(GApplicationConfig.Sex.SMAN, GApplicationConfig.MaritalStatus.MSLovers, "张三");
		Locale was = Locale.getDefault();
		// GERMANY writes 12.5 as "12,5". The finally block restores the old locale so later tests
		// are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			BillRecord b = new BillRecord(app());
			b.setSubjectId(3); b.setUserId(10); b.setRecordDate(new Date()); b.setPrice(12.5);
			b.setBillType(2); b.setAccountid(1); b.setDescAccountid(0); b.setPlanId(0);
			b.insert(0);
			assertEquals(-12.5, value("select currtotal from TAccount where id=1"), 0.001);
			b.setPrice(20.25);
			// Example: the balance becomes -20.25, not -32.75, so the edit replaces the old amount
			// instead of adding to it.
			b.update();
			assertEquals(-20.25, value("select currtotal from TAccount where id=1"), 0.001);
		} finally {
			Locale.setDefault(was);
		}
	}

	/** A reused condition forgets its operators; a long column is read back; a failing create or upgrade fails the open. */
	@Test
	public void databaseLayer() throws Exception {
		TableFactory.SqliteCondition c = new TableFactory.SqliteCondition();
		c.addCondition("id", "0", ">");
		// Clears both the "id" condition and its ">" operator, so the next condition falls back to
		// "=".
		c.reSet();
		c.addCondition("deleted", "0");
		assertEquals("deleted =? ", c.getWhereClause());

		Constructor<TableFactory.BaseTableObjectHelper> k = TableFactory.BaseTableObjectHelper.class
				.getDeclaredConstructor(TableFactory.class, Object.class, Context.class);
		// Lets the test call the helper's non-public constructor.
		k.setAccessible(true);
		MatrixCursor cur = new MatrixCursor(new String[] { "n" });
		// A long value, so fillData must read column n as a long into the field.
		cur.addRow(new Object[] { 5L });
		cur.moveToFirst();
		Counter e = new Counter();
		k.newInstance(new TableFactory(app()), e, app()).fillData(cur, e);
		assertEquals(5L, e.getN());

		SqlliteDAO dao = app().getSqlDAO();
		assertThrows(SQLException.class, () -> dao.onDBUpgrade(dao.getDb(), 0, 1));
		SQLiteDatabase mem = SQLiteDatabase.create(null);
		mem.execSQL("create table t(x)");
		// SQLite tables and indexes share one namespace, so this index blocks onDBCreate from
		// creating the table TBillRecord.
		mem.execSQL("create index TBillRecord on t(x)");
		SqlliteDAO fresh = new SqlliteDAO(app());
		fresh.iniDatabase();
		assertThrows(SQLException.class, () -> fresh.onDBCreate(mem));
	}

	/**
	 * A minimal entity: one INT column n, backed by a long field.
	 */
	@Table(name = "TCounter")
	public static class Counter {
		@ColumnInfo(type = ColumnInfo.dbType.INT, notNull = false, primaryKey = false, defaultValue = "", autoIncrement = false, version = 1)
		private long n;

		public long getN() {
			return n;
		}

		public void setN(long n) {
			this.n = n;
		}
	}
}
