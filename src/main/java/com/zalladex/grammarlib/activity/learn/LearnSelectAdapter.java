/*
 * Renders one row per question set with its name, optional description, a progress bar of answered
 * questions and either a cart or a next icon depending on whether the set is unlocked. The
 * constructor loads all question-set test stats once, and getView finds a row's stat by code with
 * a linear scan and colors the bar by the grade derived from it. Rows are recycled through a
 * ViewHolder stored in the view's tag, and the preselected position gets a highlighted background.
 */
package com.zalladex.grammarlib.activity.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCompletion;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;

import java.util.List;

public class LearnSelectAdapter extends ArrayAdapter<QuestionSet> {
  int resource;
  String response;
  Context context;
  /**
   * Null when no row should be highlighted.
   */
  Integer preselectedItemPos;
  /**
   * Snapshot taken in the constructor; it is not reloaded while this adapter lives.
   */
  List<StatTest> statQuestionSets;
  GradingSystem gradingSystem = GradeManager.getGradingSystem();
  /**
   * Initialized after the super constructor has run, so getContext already returns the context
   * passed in.
   */
  int colorGreyLight = Helper.getColor(getContext(), R.color.text_main_light);
  int colorTextMain = Helper.getColor(getContext(), R.color.text_main);
  int unreachedBarColor;


  //Initialize adapter
  public LearnSelectAdapter(Context context, int resource, List<QuestionSet> items, Integer preselectedItemPos) {
    super(context, resource, items);
    this.resource = resource;
    this.context = context;
    this.preselectedItemPos = preselectedItemPos;
    // Stats for all question sets are read once here, not per row.
    StatManager statManager = new StatManager();
    Stat stats = statManager.loadQuestionSetStats();
    statQuestionSets = stats.getTestStats();
    unreachedBarColor = Helper.getColor(getContext(), R.color.white);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;


    // Inflation and the holder's styling happen only for new views; recycled views reuse the
    // holder from their tag.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(resource, null);

      holder = new ViewHolder();
      holder.tName = convertView.findViewById(R.id.TextViewQuestionSetName);
      holder.tName.setTypeface(AppLib.typefaceLite);
      holder.tDescription = convertView.findViewById(R.id.TextViewDescription);
      holder.tDescription.setTypeface(AppLib.typefaceLite);
      holder.progressBar = convertView.findViewById(R.id.NumberProgressBar);
      holder.progressBar.setUnreachedBarColor(unreachedBarColor);
      holder.progressBar.setProgressTextSize(Helper.dpToPx(12));
      holder.iGrade = convertView.findViewById(R.id.ImgGrade);
      holder.iCart = convertView.findViewById(R.id.ImgCart);
      holder.iNext = convertView.findViewById(R.id.ImageViewNext);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Both branches set a background because a recycled view may still carry the highlight from
    // another position.
    if (preselectedItemPos != null && position == preselectedItemPos) {
      convertView.setBackgroundResource(R.drawable.rounded_layout_list_important);
    } else {
      convertView.setBackgroundResource(R.drawable.rounded_layout_list);
    }

    QuestionSet item = getItem(position);

    StatTest questionSetCompletedInfo = getQuestionSetCompletedInfo(item.getCode());

    // Max is the set's question count and progress is the number of distinct questions answered,
    // so a set with 40 questions and 12 distinct answered shows 12 of 40.
    holder.progressBar.setMax(item.getQuestionCount());
    // Without a stat for the set the bar and the grade icon are hidden.
    if (questionSetCompletedInfo == null) {
      holder.progressBar.setVisibility(View.GONE);
      holder.iGrade.setVisibility(View.GONE);
    } else {
      // The grade from errors and question count picks the color for both the bar and its text.
      Grade gradeItem = gradingSystem.getGrade(questionSetCompletedInfo.getErrors(), questionSetCompletedInfo.getQuestionCount());
      int color = Helper.getColor(getContext(), gradeItem.getColor());
      holder.progressBar.setVisibility(View.VISIBLE);
      holder.progressBar.setReachedBarColor(color);
      holder.progressBar.setProgressTextColor(color);
      holder.progressBar.setProgress(questionSetCompletedInfo.getUniqueQuestionCount());
      holder.iGrade.setVisibility(View.GONE);
    }
    // Then set the data according to their views
    holder.tName.setText(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(item.getName()) : item.getName());
    // A null or empty description hides the view; otherwise the text is rendered as HTML.
    if (item.getDescription() == null || item.getDescription().isEmpty()) {
      holder.tDescription.setVisibility(View.GONE);
    } else {
      holder.tDescription.setVisibility(View.VISIBLE);
      holder.tDescription.setText(Helper.fromHtml(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(item.getDescription()) : item.getDescription()));
    }
    // A set counts as unlocked when any one condition holds: a temporary unlock, an empty paid
    // code, the set's own product, or the full product; unlocked rows show the next icon instead
    // of the cart.
    if (AppLib.isTemporarilyUnlocked || item.getPaidCode().equals("") || ProdManager.hasProduct(item.getPaidCode()) || ProdManager.hasFullProduct()) {
      holder.iCart.setVisibility(View.GONE);
      holder.iNext.setVisibility(View.VISIBLE);
    } else {
      holder.iCart.setVisibility(View.VISIBLE);
      holder.iNext.setVisibility(View.GONE);
    }

    return convertView;
  }

  /**
   * Returns the first stat whose question set has the given code, or null when the stats list is
   * null or nothing matches; stats without a question set are skipped.
   */
  private StatTest getQuestionSetCompletedInfo(String questionSetCode) {
    StatTest questionSetCompletedInfo = null;
    if (statQuestionSets != null) {
      for (int i = 0; i < statQuestionSets.size(); i++) {
        StatTest qsCompletion = statQuestionSets.get(i);
        QuestionSet questionSet = qsCompletion.getQuestionSet();
        if (questionSet != null && questionSet.getCode().equals(questionSetCode)) {
          questionSetCompletedInfo = qsCompletion;
          break;
        }
      }
    }

    return questionSetCompletedInfo;
  }

  /**
   * Cached in each row's tag so getView can skip repeated findViewById calls; it is public and
   * static so LearnSelectActivity can read it from a clicked row.
   */
  public static class ViewHolder {
    TextView tName;
    ImageView iGrade;
    QuestionSetCompletion qsCompletion;
    TextView tDescription;
    ImageView iCart;
    ImageView iNext;
    NumberProgressBar progressBar;
  }


}
