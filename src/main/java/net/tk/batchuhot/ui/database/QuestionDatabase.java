/*
 * Reads every row of the questions table in database.db and turns each row into an ImageItem. All
 * columns except img_name go through StringDecryptor.decrypt before they are stored.
 * DatabaseHelper supplies the readable database.
 */
package net.tk.batchuhot.ui.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;

import net.tk.batchuhot.utils.database.DatabaseHelper;
import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.c.string.StringDecryptor;
import net.tk.batchuhot.ui.model.ImageItem;

public class QuestionDatabase extends DatabaseHelper {

	public QuestionDatabase(Context context) {
		super(context, "database.db", null, 1);
	}

	public ArrayList<ImageItem> loadQuestions() {
		Logger.debug("getQuestion");
		SQLiteDatabase qB = getReadableDatabase();
		SQLiteQueryBuilder qbQA = new SQLiteQueryBuilder();
		final String[] columns = new String[] { "img_name", "answer", "wrong_answer", "note", "name" };
		qbQA.setTables("questions");
		// No selection, grouping or ordering, so all rows come back in the order SQLite returns
		// them.
		Cursor cursorQA = qbQA.query(qB, columns, null, null, null, null, null);
		ArrayList<ImageItem> lstImage = new ArrayList<ImageItem>();
		// An empty table skips the loop and returns an empty list.
		if (cursorQA.moveToFirst()) {
			do {
				ImageItem imageItem = new ImageItem();
				imageItem.setImg_name(cursorQA.getString(cursorQA.getColumnIndex(columns[0])));
				imageItem.setAnswer(StringDecryptor.decrypt(cursorQA.getString(cursorQA.getColumnIndex(columns[1]))));
				imageItem.setWrong_answer(StringDecryptor.decrypt(cursorQA.getString(cursorQA.getColumnIndex(columns[2]))));
				imageItem.setNote(StringDecryptor.decrypt(cursorQA.getString(cursorQA.getColumnIndex(columns[3]))));
				imageItem.setName(StringDecryptor.decrypt(cursorQA.getString(cursorQA.getColumnIndex(columns[4]))));
				lstImage.add(imageItem);
			} while (cursorQA.moveToNext());
		}
		cursorQA.close();

		return lstImage;
	}

}
