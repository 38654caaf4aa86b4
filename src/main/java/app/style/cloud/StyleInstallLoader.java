/*
 * Rebuilds the style database from zip files on a background thread: it deletes every stored
 * style, then saves each zip through WidgetStyleStore, then records in preferences that
 * initialisation is done. It returns false only when clearing or bulk-inserting the database
 * fails; a file that fails to load is skipped. Loading is forced on every start and cancelled on
 * stop or reset.
 */
package app.style.cloud;

import android.content.Context;

import android.content.SharedPreferences;
import app.settings.AppSettings;
import app.style.DatabaseStyleRepository;
import app.style.WidgetStyleStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 既存のファイルから天気予報スタイルをデータベースに追加するローダーです。
 */
public final class StyleInstallLoader extends android.support.v4.content.AsyncTaskLoader<Boolean> {
	public File[] files;

	/**
	 * このクラスの新しいインスタンスを初期化します。
	 */
	public StyleInstallLoader(final Context context, File[] files) {
		super(context);
		this.files = files;
	}

	@Override
	public Boolean loadInBackground() {
		// データベースから現在のスタイルをすべて削除
		DatabaseStyleRepository styleRepository = DatabaseStyleRepository.getInstance(getContext());
		try {
			// If the database cannot be cleared, it stops before touching any file and leaves the
			// init flag unset.
			styleRepository.deleteAll();
		} catch (Exception e) {
			return false;
		}
		// ファイルからスタイルを再追加する
		List resetedStyles = new ArrayList();

		WidgetStyleStore store = null;
		for (File file : this.files) {
			// Directories are skipped; the case-insensitive suffix test has no dot, so any name
			// ending in "zip" qualifies.
			if (!file.isDirectory() && file.getPath().toLowerCase().endsWith("zip")) {
				try {
					// 読み込み
					store = new WidgetStyleStore(this.getContext(), file);
					// データベースに追加 (save() registers the style itself)
					store.save();
				} catch (Exception e) {
					// NOP
				} finally {
					if (store != null) {
						// 閉じる
						store.close();
					}
				}
			}
		}
		
		// ファイルを再追加
		if (resetedStyles.size() > 0) {
			try {
				styleRepository.insertAll(resetedStyles);
			} catch (Exception e) {
				return false;
			}
		}
		
		// 初期化完了を保存
		SharedPreferences.Editor editor = AppSettings.getInstance(this.getContext()).edit();
		// Written only after a run that reached the end, so a failed run leaves initialisation
		// pending.
		editor.putBoolean("style.select.init_database", true);
		editor.commit();
		return true;
	}

	@Override
	public void onReset() {
		super.onReset();
		this.onStopLoading();
	}

	@Override
	public void onStartLoading() {
		super.onStartLoading();
		// No result is cached, so every start runs the whole rebuild again.
		this.forceLoad();
	}

	@Override
	public void onStopLoading() {
		super.onStopLoading();
		this.cancelLoad();
	}
}
