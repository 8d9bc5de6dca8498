/*
 * Lists the students for an exam, each with an editable marks field, and writes every keystroke
 * into both result lists and into the activity's marks map keyed by user id. Each card owns one
 * MarksTextWatcher whose position is reset on every bind. Search narrows displayedResults to a
 * subset of allResults, and the watcher maps each change back to the full list by object.
 */
package com.dorvono.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.Result;
import com.dorvono.util.RoundedImageView;

import app.util.AppUtils;
import app.util.Logger;
import app.util.RangeInputFilter;

import java.util.ArrayList;

public class ResultAddStudentsAdapter extends RecyclerView.Adapter<ResultAddStudentsAdapter.ResultViewHolder>
{

	ResultAddStudentslistActivity activity;
	private ArrayList<Result> displayedResults;
	private ArrayList<Result> allResults;
	private Exam exam;

	public class ResultViewHolder extends RecyclerView.ViewHolder
	{
		protected RoundedImageView imageView;
		protected TextView nameView;
		protected EditText marksView;

		/**
		 * One watcher per holder, created in onCreateViewHolder and reused whenever the card is
		 * recycled.
		 */
		public MarksTextWatcher textWatcher;

		public ResultViewHolder(View v, MarksTextWatcher textWatcher)
		{
			super(v);
			imageView = (RoundedImageView) v.findViewById(R.id.result_student_image);
			nameView = (TextView) v.findViewById(R.id.result_student_name);
			marksView = (EditText) v.findViewById(R.id.result_student_mark);
			this.textWatcher = textWatcher;
			// Reads the adapter's exam, so a holder can only be built after the constructor has
			// set it; marks are limited to the range 0 to the exam's total only when a total is
			// given.
			if (!TextUtils.isEmpty(exam.getTotalMarks()))
			{
				marksView.setFilters(new InputFilter[]{new RangeInputFilter("0", exam.getTotalMarks())});
			}
			marksView.addTextChangedListener(textWatcher);
		}
	}



	public ResultAddStudentsAdapter(ResultAddStudentslistActivity activity,Exam exam, ArrayList<Result> results)
	{
		this.activity = activity;
		displayedResults = new ArrayList<Result>();
		allResults = new ArrayList<Result>();
		this.exam = exam;
		displayedResults.addAll(results);
		allResults.addAll(results);
	}

	public void addResults(ArrayList<Result> results) {
		displayedResults.addAll(results);
		allResults.addAll(results);
		notifyDataSetChanged();
	}


	/**
	 * Turns a change in a card's field into an update of the result at the card's current
	 * position.
	 */
	private class MarksTextWatcher implements TextWatcher
	{
		private int position;

		public MarksTextWatcher()
		{
			super();
		}

		public void setPosition(int position)
		{
			this.position = position;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			Result filterResult = displayedResults.get(position);
			// Every displayed result is taken from allResults, so indexOf finds the same object
			// and the write below lands on it.
			int datasetPos = allResults.indexOf(filterResult);

			if (Logger.isLoggable(Log.INFO))
				Logger.log("Dataset position [" + datasetPos + "], filter position [" + position + "]");
			allResults.get(datasetPos).setMarks(s.toString());
			filterResult.setMarks(s.toString());

			// The map keeps the latest text per user id, overwriting earlier entries for the same
			// student.
			activity.getMarksMap().put(filterResult.getUserId(), filterResult.getMarks());
		}
	}


	@Override
	public void onBindViewHolder(ResultViewHolder holder, int position)
	{
		try
		{
			if(Logger.isLoggable(Log.INFO))
				Logger.log("onBindViewHolder position : "+position );
			Result result = displayedResults.get(position);
			if(Logger.isLoggable(Log.INFO))
				Logger.log("result : "+result );
			if(result == null)
				return;

			if(!TextUtils.isEmpty(result.getName()))
				holder.nameView.setText(result.getName());

			holder.marksView.setTag(result.getUserId());
			// Must come before setText below, because setText fires the watcher; if it came after,
			// this result's text would be written into the result the card showed before.
			holder.textWatcher.setPosition(holder.getAdapterPosition());

			// Empty text is set explicitly so a recycled card does not keep the previous student's
			// marks.
			if (!TextUtils.isEmpty(result.getMarks())){
				holder.marksView.setText(result.getMarks());
			} else
				holder.marksView.setText("");


			AppUtils.loadImageFromUrl(result.getImageThumbUrl() , holder.imageView, 1, activity);

		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	@Override
	public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_result_add_item, parent, false);
		return new ResultViewHolder(v, new MarksTextWatcher());
	}

	/**
	 * Restores every result in allResults order, dropping any search.
	 */
	public void resetFilter()
	{
		displayedResults.clear();
		for (Result result : allResults)
			displayedResults.add(result);
		notifyDataSetChanged();
	}


	/**
	 * Matching is case-insensitive and by substring. An empty query matches every result, and a
	 * result with no name matches only an empty query.
	 */
	public void filterResults(String queryString)
	{
		displayedResults.clear();
		String query = queryString.toString().toLowerCase();
		for (Result l  : allResults)
		{
			String name = l.getName() == null ? "" : l.getName();
			if ( name.toLowerCase().contains(query))
				displayedResults.add(l);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return displayedResults.size();
	}
}
