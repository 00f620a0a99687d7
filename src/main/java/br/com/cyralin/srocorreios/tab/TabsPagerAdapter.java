/*
 * Builds the tab fragments on demand, giving each its page index and the same SROXML reply.
 */
package br.com.cyralin.srocorreios.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.cyralin.srocorreios.modelo.SROXML;

/**
 * Pages of the tab screen, in the order of its tabs: Pendentes, Entregues, Arquivados.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	private SROXML xml;

	public TabsPagerAdapter(FragmentManager fm, SROXML xml) {
		super(fm);
		this.xml = xml;
	}

	@Override
	public Fragment getItem(int index) {
		// Any index other than 0 or 1 falls to ArquivadosFragment, so adding a tab needs both a
		// new case and a larger getCount.
		switch (index) {
		case 0:
			return PendentesFragment.newInstance(index, xml);
		case 1:
			return EntreguesFragment.newInstance(index, xml);
		default:
			return ArquivadosFragment.newInstance(index, xml);
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
