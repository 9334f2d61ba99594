/*
 * Generated ButterKnife binder for one song row. bind looks up the title, album and tick views in
 * the row and casts them into the holder's fields, and unbind sets all three back to null. A
 * missing id or a view of the wrong type fails during bind, before the holder is used.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class MusicPickerActivity$SongViewHolder$$ViewBinder<T extends hk.com.drasalin.activity.MusicPickerActivity.SongViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.song_title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.song_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.album_title, "field 'album'");
    target.album = (TextView) finder.castView(view, R.id.album_title, "field 'album'");
    view = finder.findRequiredView(source, R.id.tick_image, "field 'tickImage'");
    target.tickImage = (ImageView) finder.castView(view, R.id.tick_image, "field 'tickImage'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.album = null;
    target.tickImage = null;
  }
}
