/*
 * Wires the english and chinese views of LanguageBottomSheetDialogFragment to selectedEnglish and
 * selectedChinese. DebouncingOnClickListener ignores rapid repeat clicks, so one tap opens one
 * document. unbind is empty because no fields are stored on the target.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class LanguageBottomSheetDialogFragment$$ViewBinder<T extends LanguageBottomSheetDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.english, "method 'selectedEnglish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.selectedEnglish(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.chinese, "method 'selectedChinese'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.selectedChinese(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
