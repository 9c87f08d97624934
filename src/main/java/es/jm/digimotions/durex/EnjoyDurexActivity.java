/*
 * Shows one product category as a bottom strip of up to eight thumbnails, plus one large image for
 * the selected item. The "TAG" launch extra names the category and the starting slot. initLayout
 * fills the eight slots from that category's fixed name list. selectImg swaps the thumbnail art
 * and the large image, and SELECTED_BB records the current slot. Touching a thumbnail, or calling
 * nextImage or prevImage, always goes through selectImg. Back and home both finish the activity,
 * but with different result codes that the caller reacts to.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class EnjoyDurexActivity extends Activity implements OnTouchListener{

    public static String TAG_FRASES="frases";
    public static String TAG_ESTIMULADORES="estimuladores";
    public static String TAG_INTENSIFICADOR="intensificador";
    public static String TAG_LUBRICANTES="lubricantes";
    public static String TAG_MASSAGE="massage";
    public static String TAG_NATURALES="naturales";
    public static String TAG_SENSITIVOS="sensitivos";
    public static String TAG_VARIEDAD="variedad";

	/**
	 * Stays empty if no extras arrive; initLayout then matches no category, so no slot is set up
	 * or selected.
	 */
	private String _tag="";
	private Context mContext;
	public  MyScrollView3 hLayout;
	/**
	 * Slot 0..7 of the current selection in imgBB. Every category fills slot 0, so the first
	 * selectImg call finds a tag to restore there.
	 */
	private int SELECTED_BB=0;//kama posicion inicial
	/**
	 * The eight strip thumbnails, looked up once in initLayout. Each filled slot carries the tag
	 * "name-index".
	 */
	private ImageView[] imgBB = new ImageView[8];
	/**
	 * Drawable names are built by concatenation: thumbs_<name>2x is the plain thumbnail,
	 * thumbs_<name>_sel2x the selected one, and <name>2x the large image.
	 */
	private String NAME_THUMBS="thumbs_";
	private String NAME_SELECT="_sel";
	private String NAME_2X="2x";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getBaseContext();
		//Get extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_tag = extras.getString("TAG");
			System.out.println("---///PARAMETRO RECIBIDO ---> "+_tag);
		}
		// initLayout must run first, because it sets the content view that the lookup below
		// searches.
		initLayout(_tag);	
		
		hLayout=(MyScrollView3)findViewById(R.id.hparrilla);
		hLayout.setActivity(this);

		//Mover parrilla horizontal
		int defaultScroll = MyScrollView3.default_scroll;
		
		// The swipe detector gets this activity and the scroll view's default scroll value, and
		// receives the strip's touches.
		ActivitySwipeDetector3 activitySwipeDetector = new ActivitySwipeDetector3(this,defaultScroll);
		
		hLayout.setOnTouchListener(activitySwipeDetector);

	}


	/**
	 * Sets the content view, wires the top bar buttons, inflates the thumbnail strip into the
	 * horizontal scroll view, then fills the strip for the category named by tag. The tag has the
	 * form "<category>_<index>", and the number after the first underscore is the slot selected at
	 * start. For example, "naturales_2" fills the natural list and selects slot 2, "extra_seguro".
	 */
	private void initLayout(String tag){
		setContentView(R.layout.layout_enjoydurex);

		ImageView buttonBack = (ImageView)findViewById(R.id.topBarBack);
		buttonBack.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on the press itself and consumes every event of the touch, so one tap
				// finishes the screen once.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					finalizar(false);
				} 
				return true;
			}
		});

		ImageView buttonHome = (ImageView)findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					finalizar(true);
				} 
				return true;
			}
		});    

		//Llenado parrilla 
		//->Inflar layout
		HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.hsv);
		LayoutInflater minflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added as the scroll view's child, so the img1..img8
		// lookups below search this strip rather than the activity layout.
		View vista = minflater.inflate(R.layout.enjoybottombar, null);
		hsv.addView(vista);

		//imagenes de alfombras

		imgBB[0]=(ImageView)vista.findViewById(R.id.img1);
		imgBB[1]=(ImageView)vista.findViewById(R.id.img2);
		imgBB[2]=(ImageView)vista.findViewById(R.id.img3);
		imgBB[3]=(ImageView)vista.findViewById(R.id.img4);
		imgBB[4]=(ImageView)vista.findViewById(R.id.img5);
		imgBB[5]=(ImageView)vista.findViewById(R.id.img6);
		imgBB[6]=(ImageView)vista.findViewById(R.id.img7);
		imgBB[7]=(ImageView)vista.findViewById(R.id.img8);


		//Estimuladores
		if (tag.startsWith(TAG_ESTIMULADORES)){
			// The text after the first underscore must be a plain integer from 0 to 7; otherwise
			// parseInt throws or the array index fails.
			int indexSelected=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			setImageViewBB(0,"frases_vibra");
			setImageViewBB(1,"play_inspiration");
			setImageViewBB(2,"play_touch");
			setImageViewBB(3,"play_ultra");
			setImageViewBB(4,"play_vibration");
			setImageViewBB(5,"pure_fantasy");
			// An empty name hides the slot and gives it no tag and no touch listener.
			setImageViewBB(6,"");
			setImageViewBB(7,"");
			selectImg(indexSelected);
		}
		//Naturales Ready To Wear
		if (tag.startsWith(TAG_NATURALES)){
			int indexSelected=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			setImageViewBB(0,"frases_grande"	);
			setImageViewBB(1,"natural_xl"		);
			setImageViewBB(2,"extra_seguro"		);
			setImageViewBB(3,"fantasy"			);
			setImageViewBB(4,"love"				);
			setImageViewBB(5,"natural_plus"		);
			setImageViewBB(6,"avanti"			);
			setImageViewBB(7,"natutal_comfort"	);
			selectImg(indexSelected);
		}
		//Sensitivos Ready To Wear
		if (tag.startsWith(TAG_SENSITIVOS)){
			int indexSelected=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			setImageViewBB(0,"frases_carinyo");
			setImageViewBB(1,"comfort");
			setImageViewBB(2,"contacto_total");
			setImageViewBB(3,"real_feel");
			setImageViewBB(4,"");
			setImageViewBB(5,"");
			setImageViewBB(6,"");
			setImageViewBB(7,"");
			selectImg(indexSelected);
		}
		//Intensificadores
		if (tag.startsWith(TAG_INTENSIFICADOR)){
			int indexSelected=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			
			setImageViewBB(0,"play_o"		);
			setImageViewBB(1,""				);
			setImageViewBB(2,""				);
			setImageViewBB(3,""				);
			setImageViewBB(4,""				);
			setImageViewBB(5,""				);
			setImageViewBB(6,""				);
			setImageViewBB(7,""				);
			selectImg(indexSelected);
			
		}
		//Lubricantes
		if (tag.startsWith(TAG_LUBRICANTES)){
			int indexSelected=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			setImageViewBB(0,"frases_cinco");
			setImageViewBB(1,"calor");
			setImageViewBB(2,"cherry");
			setImageViewBB(3,"fresa_morango");
			setImageViewBB(4,"frescor_fresco");
			setImageViewBB(5,"original");
			setImageViewBB(6,"passion_fruit");
			setImageViewBB(7,"pina_colada");
			selectImg(indexSelected);
		}
		//Massage
		if (tag.startsWith(TAG_MASSAGE)){
			int indexSelected=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			
			setImageViewBB(0,"frases_sin_sin"	);
			setImageViewBB(1,"estimulante"		);
			setImageViewBB(2,"hidratante"		);
			setImageViewBB(3,"sensual"			);
			setImageViewBB(4,""					);
			setImageViewBB(5,""					);
			setImageViewBB(6,""					);
			setImageViewBB(7,""					);
			selectImg(indexSelected);
			
		}
		//Variedad
		if (tag.startsWith(TAG_VARIEDAD)){
			int indexSelected=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			
			setImageViewBB(0,"frases_pasa_al"		);
			setImageViewBB(1,"performa"				);
			setImageViewBB(2,"pleasurefruit"		);
			setImageViewBB(3,"pleasuremax"			);
			setImageViewBB(4,"pleasuremax_calor"	);
			setImageViewBB(5,"pleasuremax_frescor"	);
			setImageViewBB(6,""						);
			setImageViewBB(7,""						);
			selectImg(indexSelected);
			
		}
		
	}

	/**
	 * Moves the selection to the next filled slot to the right, wrapping from 7 back to 0 and
	 * checking at most the seven other slots. Each stored "name-index" tag is cut back to its name
	 * before the emptiness test. Example: in lubricantes, with slot 7 selected, the index wraps to
	 * 0, "frases_cinco-0" becomes "frases_cinco", and slot 0 is selected.
	 */
	public void nextImage(){
		int index=SELECTED_BB;
		String tagSelected;
		for (int n=0;n<7;n++){
			index++;
			if (index>7) index=0;
			tagSelected=(String)imgBB[index].getTag();
			
			if (tagSelected.length()>0){
				int ii = tagSelected.indexOf("-");
				// A tag without a dash is passed over, and the loop tries the following slot.
				if (ii==-1) continue;
				tagSelected=tagSelected.substring(0, ii);
			}
			
			if (tagSelected.length()>0) 	{selectImg(index);break;}
		}
	}

	/**
	 * Mirror of nextImage going left, wrapping from 0 to 7. With slot 0 selected in a full
	 * category, it lands on slot 7.
	 */
	public void prevImage(){
		int index=SELECTED_BB;
		String tagSelected;
		for (int n=0;n<7;n++){
			index--;
			if (index<0) index=7;
			tagSelected=(String)imgBB[index].getTag();
			if (tagSelected.length()>0){
				int ii = tagSelected.indexOf("-");
				if (ii==-1) continue;
				tagSelected=tagSelected.substring(0, ii);
			}
			
			if (tagSelected.length()>0) {selectImg(index);break;}
		}
	}
	
	/**
	 * Shows the plain thumbnail for name in slot index and tags the slot "name-index", so touches
	 * and selectImg can recover both parts. It also makes the slot touchable. getIdentifier
	 * returns 0 when no drawable has the built name.
	 */
	void setImageViewBB(int index,String name){
		
		if (name.length()>0){
			imgBB[index].setImageResource(
					this.getResources().getIdentifier(NAME_THUMBS+name+NAME_2X,
							"drawable",this.getPackageName()));
			imgBB[index].setTag(name+"-"+index);
			imgBB[index].setOnTouchListener(this);
			imgBB[index].setVisibility(View.VISIBLE);
		}
		else
			imgBB[index].setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * First redraws the old slot with its plain thumbnail, then gives the new slot its selected
	 * thumbnail. It then sizes the large image to the display width and the parent's full height,
	 * and loads <name>2x into it. Only after that is index stored in SELECTED_BB, since
	 * SELECTED_BB must still point at the old slot while that slot is restored. Example: selecting
	 * slot 1 in lubricantes loads thumbs_calor_sel2x and calor2x.
	 */
	void selectImg(int index){
    	//Deseleccionar imagen
    	String tagSelected=(String)imgBB[SELECTED_BB].getTag();
    	// Calling setImageViewBB with the recovered name rewrites the same tag and listener, so
    	// only the image changes.
    	tagSelected=tagSelected.substring(0, tagSelected.indexOf("-"));
    	setImageViewBB(SELECTED_BB, tagSelected);

    	//Seleccionar imagen
    	String tag=(String)imgBB[index].getTag();
    	tag=tag.substring(0, tag.indexOf("-"));
    	System.out.println(" TAG: "+tag+" "+index+" SLECTED:"+tagSelected);
    	imgBB[index].setImageResource(this.getResources().getIdentifier(NAME_THUMBS+tag+NAME_SELECT+NAME_2X,"drawable",this.getPackageName()));

    	ImageView imgKama=(ImageView)findViewById(R.id.posicionKama);
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
    			FrameLayout.LayoutParams.MATCH_PARENT);
    	imgKama.setLayoutParams(lp);
    	int id=this.getResources().getIdentifier(tag+NAME_2X, "drawable", this.getPackageName());
		imgKama.setImageResource(id);
		SELECTED_BB=index;
		System.out.println(" SELECTED_BB: "+SELECTED_BB);
    }

    @Override
    protected void onResume() {
    	// The analytics agent is told when the screen becomes visible, and in onPause when it
    	// stops being visible, so each resume is paired with a pause.
    	MobclickAgent.onResume(this);
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	MobclickAgent.onPause(this);
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void finalizar(boolean fin){
    	
		System.out.println("/////////////////FINALIZAR ENJOY/////////////////"+" "+fin);    	
		Intent mIntent = new Intent();
		// Home returns RESULT_CANCELED, which makes the caller finish too. Back returns RESULT_OK,
		// so the caller stays open.
		if (fin) setResult(RESULT_CANCELED, mIntent); else setResult(RESULT_OK, mIntent);
		
		finish();
    }

    //android back button
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Only back acts; other keys go on to the default handling.
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			finalizar(false);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}    

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	

	private void activitySiguiente(){
	}	

	/**
	 * Recovers the slot number from the text after the dash, so "calor-1" selects slot 1.
	 */
	void switchImageOnTouch(String tag){
		System.out.println(" switch Ontouch "+tag);
		int indexSelected=Integer.parseInt(tag.substring(tag.indexOf("-")+1));
		selectImg(indexSelected);

	}
	
    /**
     * Every thumbnail shares this listener. It acts on the press and consumes the whole touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	String tag=(String)v.getTag();
        	System.out.println(" Buttpn Bottombar "+tag);
    		switchImageOnTouch(tag);
        } 
        return true;
    }


	/**
	 * An int that setAction writes and getAction reads back; it starts at 1.
	 */
	int ACTION=1;
    public void setAction(int action){
    	ACTION=action;
    }
    
    public int getAction(){
    	return ACTION;
    }
		



}
