/*
 * Shows the illustration album as a grid and lets unlocked illustrations be opened or set as the
 * home wallpaper. A tap looks up the IllustData whose illustNo equals the grid item id and, if it
 * is unlocked, starts IllustActivity with that id. A long press stores the id in selectedIllustId
 * and opens an OK/Cancel dialog that calls back into this fragment. onConfirm then rereads that
 * stored id, so a long press must come before the confirmation. The wallpaper choice is written to
 * the first MainSetting row in a Realm transaction.
 */
package jp.dranonex.gridmanalarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;

public class AlbumIllustFragment extends Fragment implements AlertDialogFragment.ButtonListener
{
    /**
     * Set by newInstance.
     */
    private static AlbumIllustFragment instance = null;

    /**
     * Written by the long-press handler and read by onConfirm; it keeps the last pressed id until
     * the next long press.
     */
    private long selectedIllustId = 0;

    public AlbumIllustFragment()
    {
        super();
    }

    public static AlbumIllustFragment newInstance()
    {
        // Each call replaces the static reference with a new fragment.
        AlbumIllustFragment.instance = new AlbumIllustFragment();

        return AlbumIllustFragment.instance;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        //レイアウトファイルのビューをインフレートする
        View view = inflater.inflate( R.layout.fragment_album_illust, container, false );

        GridView gridView = (GridView) view.findViewById( R.id.album_illust_gridview );

        // Both listeners below use the item id this adapter reports as an illustNo value.
        IllustGridAdapter adapter = new IllustGridAdapter( this.getActivity(), this.getContext(), 0 );

        if ( gridView != null)
        {
            gridView.setAdapter( adapter );

            gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                {
                    //イラスト詳細画面に遷移し、IDを知らせる
                    IllustData illustData = VariableClass.getRealm( getContext() ).where( IllustData.class ).equalTo( "illustNo", id ).findFirst();

                    if ( illustData.unLockFlagIsEnabled( getContext() ) )
                    {
                        Intent intent = new Intent( getContext(), IllustActivity.class );
                        // The extra is stored as an int, narrowed from the long item id.
                        intent.putExtra( "ACT_ILLUST_ACTIVITY", (int)id );

                        startActivity( intent );
                    }
                }
            });

            gridView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
                {
                    //選択中のイラストIDを保存しておく
                    selectedIllustId = id;

                    IllustData illustData = VariableClass.getRealm( getContext() ).where( IllustData.class ).equalTo( "illustNo", selectedIllustId ).findFirst();

                    if ( illustData.unLockFlagIsEnabled( getContext() ) )
                    {
                        //イラストをホーム画面の背景に設定するか確認するダイアログを表示する
                        AlertDialogFragment alertFragment = AlertDialogFragment.newInstance( getString( R.string.dialog_set_home_wallpaper ), AlertDialogFragment.ButtonType.ok_cancel );
                        alertFragment.setButtonListener( AlbumIllustFragment.this );
                        alertFragment.show( getActivity().getSupportFragmentManager(), "" );

                        // Returning true consumes the press so that no tap follows; for a locked
                        // illustration, false lets the grid handle the press normally.
                        return true;
                    }

                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        VariableClass.getRealm( this.getContext() );

        super.onCreate( savedInstanceState );
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    public void onConfirm()
    {
        //解除済みのイラストのみ、ホーム画面のイラストとして保存する
        IllustData illustData = VariableClass.getRealm( this.getContext() ).where( IllustData.class ).equalTo( "illustNo", this.selectedIllustId ).findFirst();

        // The unlock state is checked again at confirmation, because the record is looked up
        // afresh from the saved id.
        if ( illustData.unLockFlagIsEnabled( this.getContext() ) )
        {
            MainSetting mainSetting = null;

            // A transaction is started only if none is open; the commit below closes it whether or
            // not a MainSetting row exists.
            if ( !VariableClass.getRealm( this.getContext() ).isInTransaction() )
            {
                VariableClass.getRealm( this.getContext() ).beginTransaction();
            }

            mainSetting = VariableClass.getRealm( this.getContext() ).where( MainSetting.class ).findFirst();

            if ( mainSetting != null )
            {
                //現在選択中のIDを保存する
                mainSetting.setHomeIllustNo( (int)this.selectedIllustId );
                // Choosing a specific illustration resets the random top-wallpaper flag to UNSET.
                mainSetting.setRandomTopWallpaperFlag( MainSetting.UNSET );
            }

            VariableClass.getRealm( this.getContext() ).commitTransaction();
        }
    }

    @Override
    public void onCancel()
    {
    }
}
