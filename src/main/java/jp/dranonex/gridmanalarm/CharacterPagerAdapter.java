/*
 * Supplies the character tabs of a view pager: each page is a VoiceSetFragment for a character
 * index, and each title comes from a tab string resource. getCount reports two pages, so only
 * positions 0 and 1 are requested. getItem maps positions 0 to 2 to the same index and any other
 * position to 0. getPageTitle covers positions 0 to 3 and falls back to the first tab title.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class CharacterPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
{
    public CharacterPagerAdapter( FragmentManager fm, Context context )
    {
        super( fm );
        this.drawable = null;
        this.context = null;

        // The context is kept for the resource lookups in getPageTitle.
        this.context = context;
    }

    @Override
    public Fragment getItem(int position)
    {
        int characterIndexNumber = 0;

        switch( position )
        {
            case 0:
                characterIndexNumber = 0;
                break;
            case 1:
                characterIndexNumber = 1;
                break;
            case 2:
                characterIndexNumber = 2;
                break;
            default:
                return VoiceSetFragment.newInstance( 0 );
        }

        return VoiceSetFragment.newInstance( characterIndexNumber );
    }

    @Override
    public int getCount()
    {
        return 2;
    }

    @Override
    public CharSequence getPageTitle( int position )
    {
        Resources resources = this.context.getResources();

        switch( position )
        {
            case 0:
                return resources.getString( R.string.tab_chara01 );
            case 1:
                return resources.getString( R.string.tab_chara02 );
            case 2:
                return resources.getString( R.string.tab_chara03 );
            case 3:
                return resources.getString( R.string.tab_chara04 );
        }
        return resources.getString( R.string.tab_chara01 );
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        this.drawable = null;
        this.context = null;
    }

    Drawable drawable;
    Context context;
}
