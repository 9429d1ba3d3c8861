/*
 * A settings-style row view that builds its children once, in the constructor, from the
 * InfoItemStyle XML attributes, then stacks an optional divider beneath them. initAttributes reads
 * the type code, and the branch chosen decides which of icon, key text, spacer, toggle, value text
 * and end icon are added to the horizontal content row, and in what order. Each add method reads
 * its own attributes and may skip its child when that attribute is missing. Later calls to setKey,
 * setValue and setCheck act only on the child fields those methods assigned. Toggle changes reach
 * the listener stored by setOnToggleBtnClickListener, which is read when the change happens.
 */
package io.brabevel.onecodepay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import io.brabevel.onecodepay.R;

import net.zenviza.android.util.DensityUtil;
import net.zenviza.util.StringUtils;

public class InfoItem extends LinearLayout implements View.OnClickListener {

    /**
     * Codes compared with the integer read from the type attribute in initAttributes. An unset
     * attribute gives TYPE_DEFAULT.
     */
    private final int
            TYPE_DEFAULT = 0,
            TYPE_ICON_KEY = 1,
            TYPE_TEXT = 2,
            TYPE_ARROW = 3,
            TYPE_TOGGLE = 4;


    /**
     *  切换按钮回调
     */
    public interface OnToggleListener {
        /**
         * Receives the context given at construction, the button's new checked state and the item
         * that owns the button.
         */
        void onToggle(Context context, boolean isChecked, InfoItem currentItem);
    }

    /**
     * Read when each checked change happens, so it can be set or replaced after construction.
     * While it is null, changes are dropped.
     */
    private OnToggleListener toggleListener;

    /**
     * Pixel sizes set by initDimens from the values 20, 9 and 48. They must be set before any add
     * method runs, because those methods use them for layout params.
     */
    private int iconSize;
    private int iconMargin;
    private int controlSize;

    /**
     *  内容布局
     */
    private LinearLayout contentLayout;

    /**
     *  左右文字
     */
    TextView valueText;
    /**
     * Assigned by addKeyText for every handled type code, even when the default type returns
     * before adding the view to the row.
     */
    private TextView keyText;
    /**
     * Created only for TYPE_DEFAULT and TYPE_ICON_KEY and stays null for the other types, so
     * setCheck does nothing on those rows.
     */
    private ToggleButton toggleButton;

    public InfoItem(Context context) {
        this(context, null);
    }

    public InfoItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so every child view exists once construction returns. Only text
     * and checked state can be changed afterwards.
     */
    public InfoItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     *  点击事件
     */
    @Override
    public void onClick(View v) {
    }

    /**
     *  设置Toggle Button 状态
     */
    public void setCheck (boolean isChecked) {
        // If the new state differs from the current one, the checked-change listener runs, so a
        // registered OnToggleListener also hears programmatic changes.
        if (toggleButton != null) {
            toggleButton.setChecked(isChecked);
        }
    }

    /**
     *  设置右边文字
     */
    public void setValue (String value) {
        // valueText is null for TYPE_ICON_KEY and TYPE_ARROW, which never create it.
        if (valueText != null) {
            valueText.setText(value);
        }
    }

    /**
     *  设置左边文字值
     */
    public void setKey (String key) {
        if (keyText != null) {
            keyText.setText(key);
        }
    }

    public void setOnToggleBtnClickListener(OnToggleListener toggleListener){
        this.toggleListener = toggleListener;
    }

    /**
     * initDimens must run first because the add methods read its sizes. The content row is added
     * before the divider so the divider sits below it, and the TypedArray is recycled only after
     * every attribute read.
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs){
        initDimens(context);
        setOrientation(VERTICAL);
        // 取得布局xml指定的样式属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoItemStyle);
        // 初始化内容布局
        contentLayout = new LinearLayout(context);
        // WRAP_CONTENT height here is what addDivider later reads to decide the item's own height.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        // getDimension returns a float, and the cast truncates it, for example 12.7 px becomes 12.
        int paddingLeft = (int) a.getDimension(R.styleable.InfoItemStyle_itemPaddingLeft, 0);
        int paddingRight = (int) a.getDimension(R.styleable.InfoItemStyle_itemPaddingRight, 0);
        contentLayout.setPadding(paddingLeft, 0, paddingRight, 0);
        // 获取分类标识
        int code = a.getInt(R.styleable.InfoItemStyle_type, TYPE_DEFAULT);
        // The call order sets the children's left-to-right order, and the weighted spacer pushes
        // everything added after it to the right edge. A code outside 0–4 matches no case, so the
        // row stays empty while the divider is still added. TYPE_TOGGLE adds no toggle button.
        switch (code) {
            case TYPE_DEFAULT:
                addLeftIcon(context, a, code);
                addKeyText(context, a, code);
                addSpacer(context);
                addToggleButton(context, a, code);
                addRightIcon(context, a, code);
                addValueText(context, a, code);
                addEndIcon(context, a, code);
                break;
            case TYPE_ICON_KEY:
                addLeftIcon(context, a, code);
                addKeyText(context, a, code);
                addSpacer(context);
                addToggleButton(context, a, code);
                break;
            case TYPE_TEXT:
                addKeyText(context, a, code);
                addSpacer(context);
                addValueText(context, a, code);
                addEndIcon(context, a, code);
                // Only TYPE_TEXT, TYPE_ARROW and TYPE_TOGGLE make the whole item clickable.
                setClickable(true);
                break;
            case TYPE_ARROW:
                addLeftIcon(context, a, code);
                addKeyText(context, a, code);
                addSpacer(context);
                addEndIcon(context, a, code);
                setClickable(true);
                break;
            case TYPE_TOGGLE:
                addLeftIcon(context, a, code);
                addKeyText(context, a, code);
                addSpacer(context);
                addValueText(context, a, code);
                addEndIcon(context, a, code);
                setClickable(true);
                break;
        }
        // 加载内容布局
        addView(contentLayout);
        // 分割线
        addDivider(context, a);
        // 释放TypedArray资源
        a.recycle();
    }

    /**
     *  初始化尺寸资源
     */
    private void initDimens(Context context) {
        // Computed once per instance, before any child view is built.
        iconSize = DensityUtil.dip2px(context, 20);
        iconMargin = DensityUtil.dip2px(context, 9);
        controlSize = DensityUtil.dip2px(context, 48);
    }

    /**
     *  为控件添加左边图标
     */
    private void addLeftIcon(Context context, TypedArray a, int infoTypeCode) {
        // Every type except TYPE_TEXT gets a left icon slot.
        if (infoTypeCode == TYPE_DEFAULT
                || infoTypeCode == TYPE_ICON_KEY
                || infoTypeCode == TYPE_ARROW
                || infoTypeCode== TYPE_TOGGLE) {
            ImageView leftIcon = new ImageView(context);
            LayoutParams iconLayoutParam = new LayoutParams(iconSize, iconSize);
            iconLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            iconLayoutParam.setMargins(iconMargin, 0, 0, 0);
            leftIcon.setLayoutParams(iconLayoutParam);

            int leftIconId = a.getResourceId(R.styleable.InfoItemStyle_left_icon, 0);
            // A resource id of 0 means the attribute is unset. The default type then adds nothing,
            // while the other types show a gray square, for example a 20-unit gray box on a
            // TYPE_ARROW row.
            if (leftIconId == 0) {
                if (infoTypeCode == TYPE_DEFAULT) {
                    return;
                } else {
                    leftIcon.setBackgroundColor(Color.GRAY);
                }
            } else {
                leftIcon.setBackgroundResource(leftIconId);
            }
            contentLayout.addView(leftIcon);
        }
    }

    /**
     *  为控件添加左边文字
     */
    private void addKeyText(Context context, TypedArray a, int infoTypeCode) {
        if (infoTypeCode == TYPE_DEFAULT
                || infoTypeCode == TYPE_ICON_KEY
                || infoTypeCode == TYPE_TEXT
                || infoTypeCode == TYPE_ARROW
                || infoTypeCode == TYPE_TOGGLE) {
            keyText = new TextView(context);
            LayoutParams keyParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            keyParams.gravity = Gravity.CENTER_VERTICAL;
            keyParams.setMargins(iconMargin, 0, 0, 0);
            keyText.setLayoutParams(keyParams);
            keyText.setGravity(Gravity.CENTER_VERTICAL);
            // The placeholder "key" stays visible on non-default rows that have no keyText
            // attribute.
            keyText.setText("key");
            String key = a.getString(R.styleable.InfoItemStyle_keyText);
            if (!StringUtils.isEmpty(key)) {
                keyText.setText(key);
            } else {
                // The default type with an empty key leaves the TextView assigned to keyText but
                // never adds it to the row.
                if (infoTypeCode == TYPE_DEFAULT) {
                    return;
                }
            }
            // A size of 0, meaning unset, keeps the TextView's default size.
            float textSize = a.getDimensionPixelSize(R.styleable.InfoItemStyle_keyTextSize, 0);
            if (textSize > 0) {
                keyText.setTextSize(textSize);
                keyText.getPaint().setTextSize(textSize);
            }
            int color = a.getColor(R.styleable.InfoItemStyle_keyTextColor, 0);
            // A color of 0 is treated as unset, so a fully transparent color can't be applied
            // through this attribute.
            if (color != 0) {
                keyText.setTextColor(color);
            }
            contentLayout.addView(keyText);
        }
    }

    /**
     *  为控件添加切换按钮
     */
    private void addToggleButton(final Context context, TypedArray a, int infoTypeCode) {
        if (infoTypeCode == TYPE_DEFAULT
                || infoTypeCode == TYPE_ICON_KEY) {
            toggleButton = new ToggleButton(context);
            LayoutParams toggleParams = new LayoutParams(controlSize, controlSize);
            toggleParams.gravity = Gravity.CENTER_VERTICAL;
            toggleParams.setMargins(0, 0, iconMargin, 0);
            toggleButton.setLayoutParams(toggleParams);
            toggleButton.setGravity(Gravity.CENTER_VERTICAL);

            // ToggleBtn checked 属性
            boolean isChecked = a.getBoolean(R.styleable.InfoItemStyle_toggleIsChecked, false);
            toggleButton.setChecked(isChecked);
            // ToggleBtn 按钮文字
            String textOn = a.getString(R.styleable.InfoItemStyle_toggle_text_on);
            String textOff = a.getString(R.styleable.InfoItemStyle_toggle_text_off);
            toggleButton.setTextOn(textOn);
            toggleButton.setTextOff(textOff);
            // setChecked ran before the on/off labels were stored, so the visible label is set
            // here to match. For example, checked=true shows textOn.
            toggleButton.setText(isChecked ? textOn : textOff);

            // ToggleBtn 背景
            int toggleBtnBackground = a.getResourceId(R.styleable.InfoItemStyle_toggleBackground, 0);
            // For the default type, a missing background means the button is neither wired nor
            // added, though toggleButton still holds it. TYPE_ICON_KEY continues with the platform
            // background.
            if(toggleBtnBackground != 0) {
                toggleButton.setBackgroundResource(toggleBtnBackground);
            } else {
                if (infoTypeCode == TYPE_DEFAULT) {
                    return;
                }
            }

            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (toggleListener != null) {
                        toggleListener.onToggle(context, isChecked, InfoItem.this);
                    }
                }
            });
            contentLayout.addView(toggleButton);
        }
    }

    /**
     *  为控件添加右边图标
     */
    private void addRightIcon(Context context, TypedArray a, int infoTypeCode) {
        // Width and height fall back to the 36 default independently. For example, width 24 px
        // with no height set gives a 24×36-px slot after conversion.
        int defaultSize = DensityUtil.dip2px(context, 36);
        ImageView rightIcon = new ImageView(context);
        float imageIconWidth = a.getDimension(R.styleable.InfoItemStyle_rightIconWidth, 0);
        float imageIconHeight = a.getDimension(R.styleable.InfoItemStyle_rightIconHeight, 0);
        float realWidth = imageIconWidth == 0 ? defaultSize : imageIconWidth;
        float realHeight = imageIconHeight == 0 ? defaultSize : imageIconHeight;
        LayoutParams iconLayoutParam = new LayoutParams((int)realWidth, (int)realHeight);
        iconLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        iconLayoutParam.setMargins(0, 0, 0, 0);
        rightIcon.setLayoutParams(iconLayoutParam);

        int rightIconId = a.getResourceId(R.styleable.InfoItemStyle_right_image, 0);
        // Only the TYPE_DEFAULT branch calls this method, so a missing right_image means no right
        // icon is added.
        if (rightIconId == 0) {
            if (infoTypeCode == TYPE_DEFAULT) {
                return;
            } else {
                rightIcon.setBackgroundColor(Color.GRAY);
            }
        } else {
            rightIcon.setBackgroundResource(rightIconId);
        }
        contentLayout.addView(rightIcon);
    }

    /**
     *  为控件添加右边文字
     */
    private void addValueText(Context context, TypedArray a, int infoTypeCode) {
        // Only TYPE_DEFAULT, TYPE_TEXT and TYPE_TOGGLE get a value text.
        if (infoTypeCode == TYPE_DEFAULT
                || infoTypeCode == TYPE_TEXT
                || infoTypeCode == TYPE_TOGGLE) {
            valueText = new TextView(context);
            LayoutParams valueParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            valueParams.gravity = Gravity.CENTER_VERTICAL;
            valueParams.setMargins(0, 0, 0, 0);
            valueText.setLayoutParams(valueParams);
            valueText.setGravity(Gravity.CENTER_VERTICAL);
            valueText.setText("");
            String value = a.getString(R.styleable.InfoItemStyle_valueText);
            if (!StringUtils.isEmpty(value)) {
                // The literal "@null" counts as present but displays as empty. On a default row it
                // still adds an empty TextView that setValue can fill later.
                if (value.equals("@null")) {
                    valueText.setText("");
                } else {
                    valueText.setText(value);
                }
            } else {
                // A default row without a value returns here, leaving valueText assigned but not
                // shown.
                if (infoTypeCode == TYPE_DEFAULT) {
                    return;
                }
            }
            float textSize = a.getDimensionPixelSize(R.styleable.InfoItemStyle_valueTextSize, 0);
            if (textSize > 0) {
                valueText.setTextSize(textSize);
                valueText.getPaint().setTextSize(textSize);
            }
            int color = a.getColor(R.styleable.InfoItemStyle_valueTextColor, 0);
            if (color != 0) {
                valueText.setTextColor(color);
            }
            contentLayout.addView(valueText);
        }
    }

    /**
     *  为控件添加结尾图标
     */
    private void addEndIcon(Context context, TypedArray a, int infoTypeCode) {
        // Every type except TYPE_ICON_KEY gets a fixed 40-unit end icon slot. The missing-id rule
        // matches addLeftIcon: the default type skips the slot, and the others show gray.
        if (infoTypeCode == TYPE_DEFAULT
                || infoTypeCode == TYPE_TEXT
                || infoTypeCode == TYPE_ARROW
                || infoTypeCode== TYPE_TOGGLE) {
            ImageView endIcon = new ImageView(context);
            int defaultSize = DensityUtil.dip2px(context, 40);
            LayoutParams iconLayoutParam = new LayoutParams(defaultSize, defaultSize);
            iconLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            iconLayoutParam.setMargins(0, 0, 0, 0);
            endIcon.setLayoutParams(iconLayoutParam);

            int endIconId = a.getResourceId(R.styleable.InfoItemStyle_end_icon, 0);
            if (endIconId == 0) {
                if (infoTypeCode == TYPE_DEFAULT) {
                    return;
                } else {
                    endIcon.setBackgroundColor(Color.GRAY);
                }
            } else {
                endIcon.setBackgroundResource(endIconId);
            }
            contentLayout.addView(endIcon);
        }
    }

    /**
     *  为控件添加中间空白
     */
    private void addSpacer(Context context) {
        View spacer = new View(context);
        // Zero width with weight 1 takes all leftover row width. The controlSize height also gives
        // the row its minimum height, since the row wraps its content.
        LayoutParams spacerParams = new LayoutParams(0, controlSize);
        spacerParams.weight = 1;
        spacer.setLayoutParams(spacerParams);
        contentLayout.addView(spacer);
    }

    /**
     *  为控件添加分割线
     */
    private void addDivider(Context context, TypedArray a) {
        // The divider is shown unless dividerVisible is explicitly false.
        boolean show = a.getBoolean(R.styleable.InfoItemStyle_dividerVisible, true);
        if (show) {
            View dividerLine = new View(context);
            float dividerLeft = a.getDimension(R.styleable.InfoItemStyle_dividerMarginLeft, 0);
            float dividerRight = a.getDimension (R.styleable.InfoItemStyle_dividerMarginRight, 0);
            // Without the attribute, the divider is one dip2px(1) unit tall.
            float dividerHeight = a.getDimension (R.styleable.InfoItemStyle_divider_height, DensityUtil.dip2px(context, 1));

            dividerLine.setPadding((int) dividerLeft, 0, (int) dividerRight, 0);
            LayoutParams dividerLineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dividerHeight);
            dividerLineParams.setMargins((int) dividerLeft, 0, (int) dividerRight, 0);
            dividerLine.setLayoutParams(dividerLineParams);
            // This is normally WRAP_CONTENT from initAttributes. Being negative, it is passed
            // through unchanged, so the item wraps its content. Only a fixed height would have the
            // divider added, for example 100 + 2 = 102 px.
            int contentHeight = contentLayout.getLayoutParams().height;
            int layoutHeight = contentHeight < 0 ? contentHeight : contentHeight + (int) dividerHeight;
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight));

            int splitBgRes = a.getResourceId(R.styleable.InfoItemStyle_dividerBackground, 0);
            int splitColor = a.getColor(R.styleable.InfoItemStyle_dividerColor, 0);
            // A background resource takes priority over the color. The color, falling back to
            // province_line_border when it is 0, is applied only when no resource is given.
            if (splitBgRes != 0) {
                dividerLine.setBackgroundResource(splitBgRes);
            }
            // 默认分割线颜色
            if (splitColor == 0x0){
                splitColor = getResources().getColor(R.color.province_line_border);
            }
            if (splitBgRes == 0) {
                dividerLine.setBackgroundColor(splitColor);
            }
            addView(dividerLine);
        }
    }
}
