/*
 * Drives panel navigation over a single ViewAnimator. Each view is added with an id that maps to
 * its child index, title and ad flag. push saves the current view id, the title and a copy of a
 * toolbar's buttons on a stack, clears that toolbar, slides forward and adds a back button. pop
 * restores the newest saved state and slides back, and both the back button and the back key pop
 * while the stack holds panels. onCreate must run before addViewToAnimator, since it looks up the
 * animator.
 */
package com.milavia.library.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.milavia.library.R;
import com.milavia.library.ui.BorderDrawable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class ViewAnimatorStandardActivity extends StandardActivity
{
	ViewAnimator _viewAnimator;
	Hashtable<Integer,ViewAnimatorData> _viewAnimatorData = new Hashtable<Integer,ViewAnimatorData>();
	/**
	 * Toolbar id of the back button that push adds.
	 */
	static final int BackID = 100;
	protected Stack<PanelData> _panelStack = new Stack<PanelData>();
	/**
	 * Id of the view being shown; it is -1 until the first view is added.
	 */
	int _currId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setStandardActivityContent(R.layout.view_animator_layout);
        _viewAnimator = (ViewAnimator)this.findViewById(R.id.view_animator_layout);
	}
	/**
	 * Hook called after each pop with the id of the view returned to; it does nothing here.
	 */
	public void onBackPop(Integer id)
	{
		
	}
	public void push(Integer id,IStandardActivityToolbar toolbar,String backTitle,String toolbarTitle)
	{
		PanelData panel = new PanelData();
		
		if(toolbar!=null)
		{
			// Items are copied before clearToolBars, because clearing empties the toolbar's live
			// table.
			Hashtable<Integer,ToolbarItem> items = toolbar.getToolbars();
			Enumeration<Integer> enumer = items.keys();
			while(enumer.hasMoreElements())
			{
				Integer theId = enumer.nextElement();
				panel._toolbarItems.put(theId,items.get(theId));
			}
			toolbar.clearToolBars();
		}
		// The view shown before the push is the one that pop returns to.
		panel.Id=_currId;
		panel.toolbar = toolbar;
		panel.title=this.getToolbarTitle();
		_panelStack.push(panel);
		animateToViewById(id, true);
		// Set after the animation, which would otherwise leave the title from the target view's
		// data.
		setTitle(toolbarTitle);
		if(toolbar!=null)
			toolbar.addToolBarItemLeft(BorderDrawable.makeBackButton(),Integer.valueOf(ViewAnimatorStandardActivity.BackID),backTitle,_onBackClick);
	}
	/**
	 * Pops until the stack is empty, and each step slides back one panel.
	 */
	public void popToFront()
	{
		while(this.pop()){};
	}
	public  boolean pop()
	{
		boolean ret = false;
		// Returns false on an empty stack, which ends the loop in popToFront.
		if(_panelStack.size()>0 )
		{
			PanelData panel = _panelStack.pop();
			if(panel.toolbar!=null)
				panel.toolbar.setToolBars(panel._toolbarItems);
			setTitle(panel.title);
			animateToViewById(panel.Id, false);
			onBackPop(panel.Id);
			ret = true;
		}
		return ret;
	}
	public View addViewToAnimator(Integer id,int resId,int title,boolean showAds)
	{
		// The first view added becomes current, and its ad flag is applied.
		if(_currId==-1)
		{
			_currId=id;
			this.showAd(showAds);
		}
		LayoutInflater liView = LayoutInflater.from(this.tryParentContext());
		View view = liView.inflate(resId, null);
		
		// The index is the child count before adding, so the third view added gets index 2.
		this._viewAnimatorData.put(id,new ViewAnimatorData(_viewAnimator.getChildCount(),title,showAds));
		_viewAnimator.addView(view);
		
		return view;
	}
	/**
	 * prevView and nextView step one child with slide animations and leave _currId unchanged.
	 */
	public void prevView()
	{
    	_viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
    	_viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
    	_viewAnimator.showPrevious();
	}
	public void nextView()
	{
    	_viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
    	_viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
    	_viewAnimator.showNext();
		
	}
	public int getCurrentViewId()
	{
		return _currId;
	}
	public void animateToViewById(Integer id,boolean forward)
	{
		// Does nothing when the id is already shown; forward slides left and back slides right.
		if(this._currId!=id )
		{
			_currId = id;
			ViewAnimatorData data = _viewAnimatorData.get(id);
			int childIndex = data.index;
    		this.setTitle(data.title);
    		this.showAd(data.showAd);

    		if(!forward)
        	{
            	_viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            	_viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        	}
        	else
        	{
            	_viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            	_viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        	}
    		_viewAnimator.setDisplayedChild(childIndex);
		}
	}
	public void animateToViewById(Integer id)
	{		
		if(this._currId!=id.intValue())
		{
			_currId = id;
    		ViewAnimatorData data = _viewAnimatorData.get(id);
    		int index = data.index;
    		// The direction comes from child order: with child 3 displayed and target index 1, the
    		// view slides right.
    		int displayed = _viewAnimator.getDisplayedChild();
    		this.setTitle(data.title);
    		this.showAd(data.showAd);

    		// slide right when going back to an earlier child, left otherwise
    		if(index<displayed)
        	{
            	_viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            	_viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        	}
        	else
        	{
            	_viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            	_viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        	}
    		_viewAnimator.setDisplayedChild(index);
		}
	}
	
	public void animateToViewByIndex(int index)
	{		
		{
    		// Shows the child, then applies the title and ad flag from the first record with that
    		// index; with no matching record, only the displayed child changes.
    		_viewAnimator.setDisplayedChild(index);
    		for(ViewAnimatorData data : _viewAnimatorData.values())
    		{
    			if(data.index == index)
    			{
    				this.setTitle(data.title);
    				this.showAd(data.showAd);
    				break;
    			}
    		}
		}
	}
	
	View.OnClickListener _onBackClick  = new View.OnClickListener(){
	@Override
	public void onClick(View v) 
	{
		// Acts like the back key and returns to the panel saved by the last push.
		pop();
	}};
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean consumed = true;
        // intercept the back key while panels are stacked
        if (keyCode == KeyEvent.KEYCODE_BACK && _panelStack.size()>0) 
        {
        	pop();
        }
        else
        {
        	consumed=super.onKeyDown(keyCode, event);
        }
        // Returning true marks the key as handled, so the back key does not finish the activity
        // while panels remain.
        return consumed;
    }

}
