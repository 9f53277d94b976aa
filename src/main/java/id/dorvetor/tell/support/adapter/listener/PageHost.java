/*
 * Host contract for page selection, refresh requests and FragmentManager access.
 */
package id.dorvetor.tell.support.adapter.listener;

import androidx.fragment.app.FragmentManager;

public interface PageHost {
   void onPageSelected(int position);

   FragmentManager getFragmentManager();

   void onRefresh();
}
