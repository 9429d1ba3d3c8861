/*
 * Builds a list-style row from XML attributes: a horizontal content row holding, by show type, an
 * icon, a key label, a weighted spacer, a toggle, a right icon, a value label and an end icon,
 * with an optional divider below it. Each constructor chains to the three-argument one, which
 * calls initView once. initView reads the styled attributes, chooses which child helpers run from
 * the itemShowType value, adds the row and then the divider, and recycles the attribute array.
 * Toggle changes reach the listener set through setOnToggleBtnClickListener, and the setters check
 * for null because only some show types create the toggle or the value label.
 */
package net.zenviza.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.zenviza.android.R;
import net.zenviza.android.util.DensityUtil;
import net.zenviza.util.StringUtils;

/**
 * 这是一个用于展示个人信息以及积分信息的一个简单封装
 */
public class InfoItem extends LinearLayout implements View.OnClickListener {

    /**
     * Used when the view is created in code; with null attributes every styled value takes its
     * default, so showType is 0 and the default layout is built.
     */
    public InfoItem(Context context) {
        this(context, null);
    }

    public InfoItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All construction ends here, so the children are built exactly once per instance.
     */
    public InfoItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Receives the context captured in initView, the new checked state and the button that
     * changed.
     */
    public interface OnToggleBtnClickListener {
        void onToggleChanged(Context context, boolean checked, CompoundButton buttonView);
    }



    /**
     * These match the integer values of the itemShowType attribute; they are final with constant
     * initializers, which lets the switch in initView use them as case labels.
     */
    private final int showTypeDefault = 0;
    private final int showTypeIconKey = 1;
    private final int showTypeText = 2;
    private final int showTypeArrow = 3;
    private final int showTypeToggle = 4;

    /**
     * May be null; it is read at each check change, not captured, so it can be set after
     * inflation.
     */
    private OnToggleBtnClickListener toggleListener;

    /**
     * Horizontal by LinearLayout default; every row child from the add helpers goes into it, not
     * into this vertical container.
     */
    private LinearLayout contentLayout;
    private ToggleButton toggleButton;
    /**
     * Assigned only by addRightText, so it stays null for the icon-key and arrow types.
     */
    TextView valueText;
    private TextView keyText;
    /**
     * Pixel sizes filled by initDimens, which must run before any add helper reads them.
     */
    private int iconMargin;
    private int iconSize;
    private int rowHeight;

    /**
     * Does nothing when no toggle was created. A real state change still fires the checked-change
     * listener, so toggleListener is also called for changes made from code.
     */
    public void setCheck(boolean isCheck) {
        if (toggleButton != null) {
            toggleButton.setChecked(isCheck);
        }
    }

    /**
     * Has no effect for show types that never build the value label.
     */
    public void setValue(String value) {
        if (valueText != null) {
            valueText.setText(value);
        }
    }

    public void setKey(String key) {
        if (keyText != null) {
            keyText.setText(key);
        }
    }

    public void setOnToggleBtnClickListener(OnToggleBtnClickListener listener) {
        this.toggleListener = listener;
    }

    private void initView(final Context context, AttributeSet attrs) {
        // Runs first because every helper below sizes its views from iconSize, iconMargin and
        // rowHeight.
        initDimens(context);
        setOrientation(VERTICAL);
        // The one TypedArray is shared by all helpers and recycled at the end of this method, so
        // no helper may keep it.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.InfoItemStyle);

        contentLayout = new LinearLayout(context);
        // The row height is WRAP_CONTENT, a negative constant that addSplitLine checks when it
        // sizes the outer view.
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);

        int paddingLeft = (int) attributes.getDimension(R.styleable.InfoItemStyle_infoItemPaddingLeft, 0);
        int paddingRight = (int) attributes.getDimension(R.styleable.InfoItemStyle_infoItemPaddingRight, 0);

        // Only horizontal padding is applied; the row height comes from its tallest child, at
        // least the rowHeight spacer.
        contentLayout.setPadding(paddingLeft, 0, paddingRight, 0);
        //获取用户的布局类型
        int showType = attributes.getInt(R.styleable.InfoItemStyle_itemShowType, 0);

        // Children are added in the call order below, so that order is their left-to-right order
        // on screen.
        switch (showType) {
            case showTypeIconKey:
                addLeftIcon(context, attributes, showType);
                addLeftText(context, attributes, showType);
                addSpacer(context);
                addToggle(context, attributes, showType);
                break;

            case showTypeText:
                addLeftText(context, attributes, showType);
                addSpacer(context);
                addRightText(context, attributes, showType);
                addEndIcon(context, attributes, showType);
                // The text, arrow and toggle types make the whole row clickable; the icon-key and
                // default types do not.
                setClickable(true);
                break;

            case showTypeArrow:
                addLeftIcon(context, attributes, showType);
                addLeftText(context, attributes, showType);
                addSpacer(context);
                addEndIcon(context, attributes, showType);
                setClickable(true);
                break;

            // This type adds the icon, key, spacer, value label and end icon but creates no
            // ToggleButton, so setCheck has no effect here.
            case showTypeToggle:
                addLeftIcon(context, attributes, showType);
                addLeftText(context, attributes, showType);
                addSpacer(context);
                addRightText(context, attributes, showType);
                addEndIcon(context, attributes, showType);
                setClickable(true);
                break;

            // Every part is tried, but in this type each helper returns without adding a view when
            // its attribute is missing, so only configured parts appear; addRightIcon is called
            // only from here.
            case showTypeDefault:
                addLeftIcon(context, attributes, showType);
                addLeftText(context, attributes, showType);
                addSpacer(context);
                addToggle(context, attributes, showType);
                addRightIcon(context, attributes, showType);
                addRightText(context, attributes, showType);
                addEndIcon(context, attributes, showType);
                break;

            // Any other value leaves the row empty, so only the divider is shown.
            default:
                break;
        }

        // The row is added before the divider so the divider sits beneath it in this vertical
        // layout.
        addView(contentLayout);

        //添加分割线
        addSplitLine(context, attributes);

        // Last use of the attribute array; any read after this point would be invalid.
        attributes.recycle();
    }

    //初始化一些尺寸的值
    private void initDimens(Context context) {
        // Fixed dp sizes are converted through DensityUtil: icons and labels are 36dp tall, the
        // toggle and the spacer 48dp, and margins 6dp.
        iconSize = DensityUtil.dip2px(context, 36);
        iconMargin = DensityUtil.dip2px(context, 6);
        rowHeight = DensityUtil.dip2px(context, 48);
    }

    //添加左侧的ImageView
    private void addLeftIcon(Context context, TypedArray attributes, int showType){
        // Skipped for the text type, whose row starts with the key label.
        if (showType == showTypeDefault || showType == showTypeIconKey
                || showType == showTypeArrow || showType == showTypeToggle) {
            ImageView leftImageView = new ImageView(context);
            LayoutParams leftParams = new LayoutParams(iconSize, iconSize);
            leftParams.gravity = Gravity.CENTER_VERTICAL;
            leftParams.setMargins(iconMargin, 0, 0, 0);
            leftImageView.setLayoutParams(leftParams);
            int leftSrc = attributes.getResourceId(R.styleable.InfoItemStyle_leftIconSrc, 0);
            // With no source the default type omits the icon, while the other types show a grey
            // square so the slot stays visible.
            if (leftSrc == 0) {
                if (showType  == showTypeDefault) {
                    return;
                } else {
                    leftImageView.setBackgroundColor(Color.GRAY);
                }
            } else {
                // The drawable is set as a background, so it is stretched to the iconSize square.
                leftImageView.setBackgroundResource(leftSrc);
            }
            contentLayout.addView(leftImageView);
        }
    }
    //添加左侧文字
    private void addLeftText(Context context, TypedArray attributes, int showType){
        if (showType == showTypeDefault || showType == showTypeIconKey
                || showType == showTypeText || showType == showTypeArrow
                || showType == showTypeToggle) {
            TextView leftTextView = new TextView(context);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, iconSize);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textParams.setMargins(iconMargin, 0, 0, 0);
            leftTextView.setLayoutParams(textParams);
            leftTextView.setGravity(Gravity.CENTER_VERTICAL);
            // Placeholder that stays for the non-default types when no leftText is given.
            leftTextView.setText("key");

            String leftText = attributes.getString(R.styleable.InfoItemStyle_leftText);
            if (!StringUtils.isEmpty(leftText)) {
                leftTextView.setText(leftText);
            } else {
                // Returns before the size and colour steps, so the default type drops the label
                // entirely.
                if (showType == showTypeDefault) {
                    return;
                }
            }

            // Zero means the attribute is unset and the inherited size is kept; the pixel value
            // goes to setTextSize and then straight to the paint.
            float textSize = attributes.getDimensionPixelSize(R.styleable.InfoItemStyle_leftTextSize, 0);
            if (textSize > 0) {
                leftTextView.setTextSize(textSize);
                leftTextView.getPaint().setTextSize(textSize);
            }

            // A colour of 0 counts as unset, so a fully transparent value cannot be chosen here.
            int color = attributes.getColor(R.styleable.InfoItemStyle_leftTextColor, 0);
            if (color != 0) {
                leftTextView.setTextColor(color);
            }
            contentLayout.addView(leftTextView);
        }
    }
    //添加开关
    private void addToggle(final Context context, TypedArray attributes, int showType){
        if (showType == showTypeDefault || showType == showTypeIconKey) {
            toggleButton = new ToggleButton(context);
            // A square rowHeight box, so the toggle is as tall as the spacer.
            LayoutParams toggleParams = new LayoutParams(rowHeight, rowHeight);
            toggleParams.gravity = Gravity.CENTER_VERTICAL;
            toggleParams.setMargins(0, 0, iconMargin, 0);
            toggleButton.setLayoutParams(toggleParams);
            toggleButton.setGravity(Gravity.CENTER_VERTICAL);

            boolean isChecked = attributes.getBoolean(R.styleable.InfoItemStyle_checked, false);
            toggleButton.setChecked(isChecked);
            String textOn = attributes.getString(R.styleable.InfoItemStyle_textOn);
            String textOff = attributes.getString(R.styleable.InfoItemStyle_textOff);
            toggleButton.setTextOn(textOn);
            toggleButton.setTextOff(textOff);

            // The visible text is set by hand to the label for the initial state; either label is
            // null when its attribute is missing.
            String text = isChecked ? textOn : textOff;
            toggleButton.setText(text);

            int toggleSrc = attributes.getResourceId(R.styleable.InfoItemStyle_toggleSrc, 0);
            // In the default type a missing toggleSrc ends here, so the button is neither attached
            // nor given a listener.
            if (toggleSrc != 0) {
                toggleButton.setBackgroundResource(toggleSrc);
            } else {
                if (showType == showTypeDefault) {
                    return;
                }
            }
            // The context from initView is captured and passed along with every change.
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (toggleListener != null) {
                        toggleListener.onToggleChanged(context, isChecked, buttonView);
                    }
                }
            });

            contentLayout.addView(toggleButton);
        }
    }

    //添加右侧的icon
    private void addRightIcon(Context context, TypedArray attributes, int showType){
        // Has no show-type check of its own, since only the default case calls it.
        ImageView rightImageView = new ImageView(context);
        float rightWidth = attributes.getDimension(R.styleable.InfoItemStyle_rightIconWidth, 0);
        float rightHeight = attributes.getDimension(R.styleable.InfoItemStyle_rightIconHeight, 0);
        // A size of 0 means unset: for example, with only rightIconWidth given, the width is used
        // and the height falls back to iconSize.
        if (rightWidth == 0) {
            rightWidth = (float) iconSize;
        }
        if (rightHeight == 0) {
            rightHeight = (float) iconSize;
        }
        LayoutParams rightParams = new LayoutParams((int) rightWidth, (int)rightHeight);
        rightParams.gravity = Gravity.CENTER_VERTICAL;
        rightParams.setMargins(iconMargin, 0, iconMargin, 0);
        rightImageView.setLayoutParams(rightParams);
        int rightSrc = attributes.getResourceId(R.styleable.InfoItemStyle_rightIconSrc, 0);
        // As in the default type elsewhere, a missing source skips the icon; any other type would
        // get a grey square.
        if (rightSrc == 0) {
            if (showType  == showTypeDefault) {
                return;
            } else {
                rightImageView.setBackgroundColor(Color.GRAY);
            }
        } else {
            rightImageView.setBackgroundResource(rightSrc);
        }
        contentLayout.addView(rightImageView);
    }

    private void addRightText(Context context, TypedArray attributes, int showType) {
        //添加文字
        if (showType == showTypeDefault || showType == showTypeText
                || showType == showTypeToggle) {
            // The field is replaced each time this runs, and the setters use it later.
            valueText = new TextView(context);
            LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, iconSize);
            valueParams.gravity = Gravity.CENTER_VERTICAL;
            valueParams.setMargins(0, 0, 0, 0);
            valueText.setLayoutParams(valueParams);
            valueText.setGravity(Gravity.CENTER_VERTICAL);
            // Placeholder that stays for the text and toggle types when no rightText is given.
            valueText.setText("value");

            String rightText = attributes.getString(R.styleable.InfoItemStyle_rightText);
            if (!StringUtils.isEmpty(rightText)) {
                valueText.setText(rightText);
            } else {
                if (showType == showTypeDefault) {
                    return;
                }
            }

            // Reads leftTextSize, not a separate right size, so one attribute sets the size of
            // both labels.
            float textSize = attributes.getDimensionPixelSize(R.styleable.InfoItemStyle_leftTextSize, 0);
            if (textSize > 0) {
                valueText.setTextSize(textSize);
                valueText.getPaint().setTextSize(textSize);
            }
            // Zero counts as unset and keeps the inherited colour.
            int color = attributes.getColor(R.styleable.InfoItemStyle_rightTextColor, 0);
            if (color != 0) {
                valueText.setTextColor(color);
            }
            contentLayout.addView(valueText);
        }
    }

    //添加最后的icon
    private void addEndIcon(Context context, TypedArray attributes, int showType){
        // The icon-key type ends with a toggle instead of this icon.
        if (showType == showTypeDefault || showType == showTypeText
                || showType == showTypeArrow || showType == showTypeToggle) {
            ImageView endImageView = new ImageView(context);
            LayoutParams endParams = new LayoutParams(iconSize, iconSize);
            endParams.gravity = Gravity.CENTER_VERTICAL;
            // Only a right margin, so the icon sits iconMargin in from the row's right edge.
            endParams.setMargins(0, 0, iconMargin, 0);
            endImageView.setLayoutParams(endParams);
            int endSrc = attributes.getResourceId(R.styleable.InfoItemStyle_endIconSrc, 0);
            if (endSrc == 0) {
                if (showType == showTypeDefault) {
                    return;
                } else {
                    endImageView.setBackgroundColor(Color.GRAY);
                }
            } else {
                endImageView.setBackgroundResource(endSrc);
            }
            contentLayout.addView(endImageView);
        }
    }

    //添加占位的空白
    private void addSpacer(Context context) {
        // Zero width with weight 1 takes all leftover width, pushing later children to the right
        // edge, and its rowHeight sets the row's minimum height.
        View spacer = new View(context);
        LayoutParams spacerParams = new LayoutParams(0, rowHeight);
        spacerParams.weight = 1;
        spacer.setLayoutParams(spacerParams);
        contentLayout.addView(spacer);
    }

    //添加分割线
    private void addSplitLine(Context context, TypedArray attributes) {
        // The divider is on unless showSplitLine is set to false.
        boolean shouldShowSplitLine = attributes.getBoolean(R.styleable.InfoItemStyle_showSplitLine, true);
        if (shouldShowSplitLine) {
            View splitLine = new View(context);
            float splitLineLeftPadding = attributes.getDimension(R.styleable.InfoItemStyle_splitLinePaddingLeft, 0);
            float splitLineRightPadding = attributes.getDimension(R.styleable.InfoItemStyle_splitLinePaddingRight, 0);

            //分割线的高度
            float splitLineHeight = attributes.getDimension(R.styleable.InfoItemStyle_splitLineHeight, DensityUtil.dip2px(context, 1));

            LayoutParams splitLineParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)splitLineHeight);
            splitLineParams.setMargins((int)splitLineLeftPadding, 0, (int)splitLineRightPadding, 0);
            splitLine.setLayoutParams(splitLineParams);
            splitLine.setPadding((int)splitLineLeftPadding, 0, (int)splitLineRightPadding, 0);
            //调整父布局的高度
            int contentHeight = contentLayout.getLayoutParams().height;
            // A negative height such as WRAP_CONTENT is kept as it is; a fixed height of 96px with
            // a 2px divider would become 98px.
            int height = contentHeight < 0 ? contentHeight : contentHeight + (int)splitLineHeight;

            // The outer view's layout params are set only when the divider is shown; with the
            // divider hidden they are left as they are.
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

            //获取分割线的src和颜色
            int splitLineSrc = attributes.getResourceId(R.styleable.InfoItemStyle_splitLineSrc, 0);
            int splitLineColor = attributes.getColor(R.styleable.InfoItemStyle_splitLineColor, 0);
            // A drawable source wins over a colour; with no source, a colour of 0 falls back to
            // the province_line_border resource.
            if (splitLineSrc != 0) {
                splitLine.setBackgroundResource(splitLineSrc);
            }
            if (splitLineColor == 0) {
                splitLineColor = getResources().getColor(R.color.province_line_border);
            }
            if (splitLineSrc == 0) {
                splitLine.setBackgroundColor(splitLineColor);
            }
            // Added last, so it is always the bottom child under the content row.
            addView(splitLine);
        }
    }
}
