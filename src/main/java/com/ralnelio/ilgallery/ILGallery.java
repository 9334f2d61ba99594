package com.ralnelio.ilgallery;

/**
 * The gallery's callbacks to its pages (ILImageView).
 */
public class ILGallery {

	/** Page changes of the gallery's ILViewPager, as ViewPager.OnPageChangeListener reports them. */
	public interface onILGalleryPageChangeListener {
		void onPageSelected(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);
	}

	/** A page whose content the gallery can reload. */
	public interface GalleryContentReloadDelegate {
	}
}
