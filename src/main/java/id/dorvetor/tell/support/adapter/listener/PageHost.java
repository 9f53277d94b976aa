package id.dorvetor.tell.support.adapter.listener;

import androidx.f.a.i;

/**
 * Callbacks for page selection and refresh, plus a getFragmentManager accessor.
 */
public interface PageHost {
   void onPageSelected(int position);

   i getFragmentManager();

   void onRefresh();
}
