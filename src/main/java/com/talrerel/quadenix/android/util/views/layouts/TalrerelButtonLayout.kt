/*
 * Lays out toolbar buttons, grouped, along one edge of this ViewGroup; the edge comes from a
 * styled attribute. Callers add groups with addGroup or insertGroup and swap them with
 * replaceGroup, which keep the ordered groups list, groupMap, buttonMap and the child views in
 * step. Outgoing buttons can fade or slide out; while they do, exitingButtons keeps them pinned to
 * their old place. onMeasure runs measureGroups once, or twice under STRECH, to fill
 * ContentBounds. onLayout then calls layoutGroups, twice for SIDES, which uses those bounds and
 * the shared LayoutState to place each group's first button in a cell and chain the rest of the
 * group after it. A debug border path is built during layout and stroked in onDraw.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import app.configurator.buttons.ToolbarButtons
import app.support.AnimationType
import app.support.AppResources
import app.support.ViewAnimator
import app.support.ViewUtils
import app.base.shared.util.hash.combineHash
import com.google.common.collect.Maps
import com.talrerel.quadenix.android.optimumvariance.BuildConfig
import com.talrerel.quadenix.android.optimumvariance.R
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor needs attrs because init reads the position attribute from it, so this view is
 * meant to be inflated or built with an AttributeSet.
 */
class TalrerelButtonLayout(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    /**
     * isHorizontal is true for TOP and BOTTOM, where groups are spread across the width and later
     * buttons of a group stack vertically away from the edge. LEFT and RIGHT swap those axes.
     */
    enum class Position(val isHorizontal: Boolean) {
        LEFT(false), RIGHT(false), TOP(true), BOTTOM(true)
    }

    /**
     * EVEN splits the strip into equal cells, one per group. END starts the anchor at the right or
     * bottom edge of the strip instead of the left or top. SIDES is never passed to layoutGroups:
     * onLayout turns it into a START half and an END half.
     */
    enum class Repartition {
        END, EVEN, SIDES, START
    }

    /**
     * STRECH makes onMeasure run a second pass that gives wrap-content buttons an exact cross-axis
     * size equal to the strip thickness.
     */
    enum class ExpandPolicy {
        CLASSIC, STRECH
    }

    /**
     * Equality and hashing use only identifier, compared by reference, so two entries for
     * different views with the same identifier object are equal. replaceGroup relies on this when
     * it compares groups and looks up old bounds. When animate is set on a button of a replacement
     * group, that button fades in even if the group counts as unchanged.
     */
    class ButtonEntry(val view: View, val identifier: ToolbarButtons.ButtonId) {
        var animate = false
        override fun equals(other: Any?): Boolean =
            other is ButtonEntry &&
                identifier === other.identifier

        /**
         * hashCode depends on identifier alone, matching equals, which ignores view and animate.
         */
        override fun hashCode(): Int = 0.combineHash(identifier)
    }

    /**
     * Two groups are equal when they share the same identifier object and their button lists are
     * equal in order. replaceGroup uses this to decide whether the swap is animated.
     */
    class ButtonGroup(
        val identifier: ToolbarButtons.ButtonId,
        val buttons: List<ButtonEntry>
    ) {
        /**
         * Returns null for an empty group. moveButton spares the first button from the slide
         * animation, so it only fades.
         */
        fun getFirstButton(): ButtonEntry? =
            if (buttons.isEmpty()) null
            else buttons[0]

        /**
         * List equality delegates to ButtonEntry.equals. A group rebuilt with new views but the
         * same identifiers in the same order therefore equals the old one.
         */
        override fun equals(other: Any?): Boolean =
            other is ButtonGroup &&
                identifier === other.identifier &&
                buttons == other.buttons

        override fun hashCode(): Int = 0.combineHash(identifier).combineHash(buttons)
    }

    // Config
    private val enableBorders: Boolean by lazy { BuildConfig.DEBUG }
    /**
     * Assigned once in init from the styled attribute and never changed afterwards. toString
     * checks isInitialized because it can be called before init finishes.
     */
    lateinit var position: Position
        private set
    /**
     * Read on each measure and layout pass. Assigning it does not request a new layout by itself.
     */
    var repartition = Repartition.EVEN
    var expandPolicy = ExpandPolicy.CLASSIC

    // Data
    private val exitingButtons = ArrayList<ExitingButton>()
    /**
     * Order in this list is the layout order. It is separate from the child order, because addView
     * always appends.
     */
    private val groups = ArrayList<ButtonGroup>()
    /**
     * Keyed by group identifier. replaceGroup uses it to decide whether there is anything to
     * remove, and containsGroup reads it.
     */
    private val groupMap = HashMap<ToolbarButtons.ButtonId, ButtonGroup>()
    /**
     * Filled by insertGroup, overwritten when an identifier repeats, and emptied only by
     * removeAllViews.
     */
    private val buttonMap = HashMap<ToolbarButtons.ButtonId, ButtonEntry>()

    // Layouting state
    private var contentHeight = 0
    /**
     * measureGroups fills the totals and extents, and layoutGroups sets the edges from them.
     * Exiting buttons also use totalHeight and extentHeight as the container size.
     */
    private val content = ContentBounds()
    /**
     * One mutable object shared by every group in a layoutGroups call and by both calls under
     * SIDES. Anchor and cursor values carry over from one group or button to the next.
     */
    private val layoutState = LayoutState()

    // Borders
    private var borderPaint: Paint? = null
    /**
     * Rebuilt on every layoutGroups call while borders are on and repartition is EVEN. Stays null
     * until then, and onDraw skips drawing while it is null.
     */
    private var borderPath: Path? = null

    // onMeasure result cache
    private var heightMeasureSpec = 0
    /**
     * The last specs handed to onMeasure. onMeasure reads the height one back for its available
     * height.
     */
    private var widthMeasureSpec = 0

    // Event listening
    var sizeListener: SizeListener? = null
    /**
     * Called at the end of every onMeasure with the target size before resolveSizeAndState. The
     * reported values can therefore differ from measuredWidth and measuredHeight once the parent's
     * spec limits them.
     */
    fun interface SizeListener {
        fun onSizeChanged(width: Int, height: Int)
    }

    //region Initialization

    init {
        // Children may draw outside this view's bounds and padding, so a button sliding past the
        // edge stays visible.
        setClipChildren(false)
        setClipToPadding(false)
        if (enableBorders) {
            // A ViewGroup skips onDraw unless this flag is cleared, and the border path is drawn
            // there.
            setWillNotDraw(false)
            borderPaint = Paint().apply {
                isAntiAlias = true
                color = AppResources.getColorCompat(context, R.color.primaryTextColor)
                style = Paint.Style.STROKE
                // One dip converted to pixels and truncated with toInt, so the stroke is a whole
                // number of pixels; a density of 2.75 gives 2.
                strokeWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    context.resources.displayMetrics
                ).toInt().toFloat()
            }
        }

        context.obtainStyledAttributes(attrs, R.styleable.TalrerelButtonLayout).apply {
            // Index 0 of the styleable holds the position as an int, defaulting to 0, which
            // selects LEFT.
            val positionIndex = getInt(0, 0)
            recycle()
            // Out-of-range values are clamped rather than rejected: 7 maps to BOTTOM and -1 to
            // LEFT. The value was read before recycle, so using it afterwards is fine.
            position = Position.values()[positionIndex.coerceIn(0, Position.values().size - 1)]
        }
    }

    //endregion


    //region Helpers

    class ContentBounds {
        /**
         * For TOP and BOTTOM, totalWidth sums each group's first-button width and totalHeight sums
         * each group's widest button. For LEFT and RIGHT both are maxima: the widest first button,
         * and the widest per-group sum of button widths. All widths include margins.
         */
        var totalWidth = 0
        var totalHeight = 0
        /**
         * The extents mirror the totals on the height axis. For TOP and BOTTOM, extentWidth is the
         * tallest first button and extentHeight the tallest per-group stack of heights. For LEFT
         * and RIGHT both are sums over groups. Margins are included.
         */
        var extentWidth = 0
        var extentHeight = 0
        /**
         * Set only by setBounds during layout. measureGroups leaves them as they were.
         */
        var width = 0
        var height = 0

        var left = 0
        var right = 0
        var top = 0
        var bottom = 0

        /**
         * Stores the strip that first buttons are placed in and derives width and height from it;
         * bounds 10,0,58,400 give width 48 and height 400.
         */
        fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            this.left = left
            this.top = top
            this.right = right
            this.bottom = bottom

            width = right - left
            height = bottom - top
        }
    }

    // Using a class allow to have values inited during onLayout and reused in following children
    // As long as they are stored here.
    class LayoutState {
        // Cell size
        var cellWidth = 0
        var cellHeight = 0

        // Anchor
        var anchorX = 0
        /**
         * Anchor is the near edge of the next group's cell. It starts at one side of the strip and
         * moves by a cell, or past the previous first button, after each group.
         */
        var anchorY = 0

        // Content
        var contentLeft = 0
        /**
         * Bounds of the current group's first button, computed in step 3 and applied in step 4.
         * The non-EVEN anchor bump reads them afterwards.
         */
        var contentRight = 0
        var contentTop = 0
        var contentBottom = 0

        // Cursor
        var cursorLeft = 0
        /**
         * Bounds of the last placed button, margins included. The edge facing away from the
         * container edge is then collapsed onto its opposite edge, so the next button in the group
         * starts right after it.
         */
        var cursorRight = 0
        var cursorTop = 0
        var cursorBottom = 0

        // Origin
        var leftward = false
        /**
         * When leftward is true the anchor starts at content.left and advances rightward,
         * otherwise at content.right and moving left. upward works the same way with top and
         * bottom.
         */
        var upward = false
        /**
         * stackedVertically centers the first button horizontally in its cell; stackedHorizontally
         * centers it vertically. A flag that is false places the button at the anchor plus its
         * margin instead.
         */
        var stackedVertically = false
        var stackedHorizontally = false
    }

    /**
     * Snapshot of a removed button's place when its exit animation starts. Left and top are kept
     * as coordinates. Right and bottom are kept as distances from the container's far edges, so
     * layoutGroups can pin RIGHT and BOTTOM buttons to that edge. For example, a container 100
     * wide with view.right 90 gives rightOffset 10.
     */
    class ExitingButton(
        val view: View,
        containerWidth: Int,
        containerHeight: Int
    ) {
        val left = view.left
        val top = view.top
        val rightOffset = containerWidth - view.right
        val bottomOffset = containerHeight - view.bottom
    }

    //endregion


    //region Public API

    fun addGroup(group: ButtonGroup) = insertGroup(group, groups.size)

    /**
     * Each position slides toward its own edge, so outgoing buttons leave through the side the bar
     * is docked to.
     */
    fun getSlideAnimation(): AnimationType =
        when (position) {
            Position.LEFT -> AnimationType.TO_THE_LEFT
            Position.RIGHT -> AnimationType.TO_THE_RIGHT
            Position.TOP -> AnimationType.TO_THE_TOP
            Position.BOTTOM -> AnimationType.TO_THE_BOTTOM
        }

    /**
     * Swaps a group in place by identifier, or removes it when newGroup is null. Old buttons leave
     * through moveButton. The new group is inserted at the old index, and new buttons that share
     * an identifier with an old one start at that button's old bounds. Nothing is animated when
     * the groups are equal. If both groups are empty, onComplete is never called.
     */
    fun replaceGroup(
        groupKeyToReplace: ToolbarButtons.ButtonId,
        newGroup: ButtonGroup?,
        onComplete: (() -> Unit)?
    ) {
        val removedGroup = groupMap.remove(groupKeyToReplace)

        if (removedGroup != null) {
            // For example, an old and a new group with the same identifier object and the same
            // button identifiers in the same order give false: no slide or fade, and onComplete
            // runs synchronously.
            val animate = removedGroup != newGroup

            // The index must be read before the list removal, so the replacement can be reinserted
            // at the same slot.
            val groupIndex = groups.indexOf(removedGroup)
            groups.remove(removedGroup)
            groupMap.remove(removedGroup.identifier)

            val firstButton = removedGroup.getFirstButton()
            val startLefts = Maps.newHashMapWithExpectedSize<ToolbarButtons.ButtonId, Int>(removedGroup.buttons.size)
            val startTops = Maps.newHashMapWithExpectedSize<ToolbarButtons.ButtonId, Int>(removedGroup.buttons.size)
            val startRights = Maps.newHashMapWithExpectedSize<ToolbarButtons.ButtonId, Int>(removedGroup.buttons.size)
            val startBottoms = Maps.newHashMapWithExpectedSize<ToolbarButtons.ButtonId, Int>(removedGroup.buttons.size)

            // These container sizes are the width onMeasure derives for LEFT and RIGHT and the
            // height it derives for TOP and BOTTOM. ExitingButton measures its far-edge offsets
            // from them.
            val containerWidth = content.totalHeight
            val containerHeight = content.extentHeight

            removedGroup.buttons.forEachIndexed { index, button ->
                var localOnComplete: (() -> Unit)? = null
                // When no replacement group, or an empty one, is given, the caller's callback is
                // attached to the last removed button only. With a non-empty replacement, the
                // callback goes to the last new button instead.
                if (newGroup == null || newGroup.buttons.isEmpty()) {
                    if (index == removedGroup.buttons.size - 1) {
                        localOnComplete = onComplete
                    }
                }

                // Bounds are recorded before moveButton runs, because a non-animated move removes
                // the view right away.
                startLefts[button.identifier] = button.view.left
                startTops[button.identifier] = button.view.top
                startRights[button.identifier] = button.view.right
                startBottoms[button.identifier] = button.view.bottom

                moveButton(
                    button,
                    firstButton,
                    containerWidth,
                    containerHeight,
                    animate,
                    localOnComplete
                )
            }

            // Replace
            if (newGroup != null) {
                // insertGroup adds the new views as children before their alpha and position are
                // set below.
                insertGroup(newGroup, groupIndex)
                val newFirstButton = newGroup.getFirstButton()
                newGroup.buttons.forEachIndexed { index, button ->
                    var localOnComplete: (() -> Unit)? = null
                    if (index == newGroup.buttons.size - 1) {
                        localOnComplete = onComplete
                    }

                    // Only identifiers that were in the removed group have recorded bounds. Other
                    // new buttons keep whatever layout they have until the requestLayout pass.
                    if (startLefts[button.identifier] != null) {
                        button.view.layout(
                            startLefts[button.identifier]!!,
                            startTops[button.identifier]!!,
                            startRights[button.identifier]!!,
                            startBottoms[button.identifier]!!
                        )
                    }

                    // A button flagged animate always fades in over 250 ms from alpha 0. The end
                    // action runs onComplete when this is the group's last button.
                    if (button.animate) {
                        val onEnd = localOnComplete ?: {}
                        button.view.alpha = 0f
                        ViewUtils.runWhenLaidOut(button.view) {
                            button.view.animate()
                                .alpha(1f)
                                .setDuration(250)
                                .withEndAction { onEnd() }
                                .start()
                        }
                    } else {
                        val onEnd = localOnComplete ?: {}
                        // Otherwise the button fades in only when the groups differed. With no
                        // animation, alpha is forced to 1 and the callback runs immediately.
                        if (animate) {
                            button.view.alpha = 0f
                            ViewUtils.runWhenLaidOut(button.view) {
                                button.view.animate()
                                    .alpha(1f)
                                    .setDuration(250)
                                    .withEndAction { onEnd() }
                                    .start()
                            }
                        } else {
                            button.view.alpha = 1f
                            onEnd()
                        }
                    }
                }
            }

            // Requests a new layout so the inserted buttons are measured and placed, and exiting
            // buttons are repositioned from their snapshots.
            requestLayout()
        } else { // GROUP WAS ALREADY REMOVED, JUST EXECUTE END CALLBACK IF NECESSARY
            // When the key is unknown nothing changes, but the callback still fires so callers
            // waiting on it can continue.
            if (onComplete != null) {
                onComplete()
            }
        }

    }

    fun containsGroup(groupKey: ToolbarButtons.ButtonId): Boolean =
        groupMap.containsKey(groupKey)

    /**
     * Appends to the caller's list in layout order without clearing it first.
     */
    fun collectGroupKeys(list: MutableList<ToolbarButtons.ButtonId>) {
        groups.forEach { list.add(it.identifier) }
    }

    /**
     * In the animated case, the button is first recorded in exitingButtons so layoutGroups keeps
     * it at its old spot. Every button except firstButton also slides toward the docked edge. All
     * of them run a reversed ALPHA_OUT over 250 ms. The end action drops the snapshot, removes the
     * view and calls onEnd, so the view stays a child until the animation finishes. Without
     * animation the view is removed and onEnd called at once.
     */
    fun moveButton(
        button: ButtonEntry,
        firstButton: ButtonEntry?,
        containerWidth: Int,
        containerHeight: Int,
        animated: Boolean,
        onEnd: (() -> Unit)?
    ) {
        // A null callback becomes a no-op, so the end action can call it unconditionally.
        val onCompleteMe = onEnd ?: {}

        if (animated) {
            val exitingButton = ExitingButton(button.view, containerWidth, containerHeight)
            exitingButtons.add(exitingButton)
            if (button !== firstButton) {
                ViewAnimator(button.view, getSlideAnimation(), null).apply {
                    interpolator = DecelerateInterpolator(1.9f)
                    duration = 250
                }.startWithOptionalDelay()
            }
            ViewAnimator(button.view, AnimationType.ALPHA_OUT, null).apply {
                duration = 250
                reversed = true
                endAction = {
                    exitingButtons.remove(exitingButton)
                    removeView(button.view)
                    onCompleteMe()
                }
            }.startWithOptionalDelay()
        } else {
            removeView(button.view)
            onCompleteMe()
        }
    }

    //endregion


    //region Hierarchy building

    override fun checkLayoutParams(p: LayoutParams): Boolean =
        p is MarginLayoutParams

    /**
     * index must be within 0..groups.size for the list insert. addView appends each view at the
     * end of the child list whatever the index, so only groups decides layout order. A view
     * without layout params gets generateDefaultLayoutParams, and the others are checked by
     * checkLayoutParams.
     */
    @SuppressLint("RtlHardcoded")
    fun insertGroup(group: ButtonGroup, index: Int) {
        groups.add(index, group)
        groupMap[group.identifier] = group
        group.buttons.forEach { button ->
            buttonMap[button.identifier] = button
            addView(button.view)
        }
    }

    /**
     * Params inflated from XML keep their margin attributes.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams =
        MarginLayoutParams(context, attrs)

    /**
     * TOP and BOTTOM buttons default to wrap width and match-parent height; LEFT and RIGHT use the
     * reverse. Measuring later casts these to MarginLayoutParams.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return if (position.isHorizontal)
            MarginLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            )
        else
            MarginLayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
    }

    /**
     * Used when checkLayoutParams rejects plain LayoutParams. Only width and height carry over,
     * and the margins start at zero.
     */
    override fun generateLayoutParams(p: LayoutParams): LayoutParams =
        MarginLayoutParams(p)

    //endregion


    //region Layouting

    fun measureGroups(
        dynamicWidthSpec: Int,
        dynamicHeightSpec: Int,
        availableWidth: Int,
        availableHeight: Int
    ): Int {
        // Totals and extents accumulate with += and max, so they must start from zero on each
        // pass. This matters most for the second STRECH pass.
        content.apply {
            totalWidth = 0
            totalHeight = 0
            extentWidth = 0
            extentHeight = 0
        }

        var childState = 0
        val specWidth = MeasureSpec.getSize(dynamicWidthSpec)
        val specHeight = MeasureSpec.getSize(dynamicHeightSpec)
        for (group in groups) {
            val buttonCount = group.buttons.size
            var groupWidth = 0
            var groupHeight = 0
            var groupThicknessWidth = 0
            var groupThicknessHeight = 0

            for (index in 0 until buttonCount) {
                val firstItem = index == 0
                val button = group.buttons[index]

                // Button handling
                if (button.view.visibility != View.GONE) {
                    val layoutParams = button.view.layoutParams as MarginLayoutParams
                    val horizontal = position.isHorizontal

                    // Measure child
                    val childWidthSpec = when {
                        // A fixed size is capped at the spec size: width 200 against a 150 spec is
                        // measured at exactly 150.
                        layoutParams.width >= 0 -> MeasureSpec.makeMeasureSpec(
                            min(specWidth, layoutParams.width),
                            MeasureSpec.EXACTLY
                        )
                        // Match-parent takes the full available size minus margins. onMeasure
                        // passes the parent's spec size here, not the even share.
                        button.view.layoutParams.width == LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(
                            availableWidth - (layoutParams.leftMargin + layoutParams.rightMargin),
                            MeasureSpec.EXACTLY
                        )
                        else -> dynamicWidthSpec
                    }
                    val childHeightSpec = when {
                        layoutParams.height >= 0 -> MeasureSpec.makeMeasureSpec(
                            min(specHeight, layoutParams.height),
                            MeasureSpec.EXACTLY
                        )
                        button.view.layoutParams.height == LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(
                            availableHeight - (layoutParams.bottomMargin + layoutParams.topMargin),
                            MeasureSpec.EXACTLY
                        )
                        else -> dynamicHeightSpec
                    }
                    button.view.measure(childWidthSpec, childHeightSpec)

                    val childHeight =
                        button.view.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
                    val childWidth =
                        button.view.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                    // The first visible-index-0 button sets groupWidth and groupHeight. Every
                    // button adds to the thickness along the stacking axis and takes the maximum
                    // across it. For TOP, buttons 50x40 and 60x30 give group 50x40 and thickness
                    // 60 wide by 70 tall.
                    if (horizontal) {
                        if (firstItem) {
                            groupHeight += childHeight
                            groupWidth = max(groupWidth, childWidth)
                        }
                        groupThicknessHeight += childHeight
                        groupThicknessWidth = max(groupThicknessWidth, childWidth)
                    } else {
                        if (firstItem) {
                            groupHeight = max(groupHeight, childHeight)
                            groupWidth += childWidth
                        }
                        groupThicknessHeight = max(groupThicknessHeight, childHeight)
                        groupThicknessWidth += childWidth
                    }

                    childState = combineMeasuredStates(childState, button.view.measuredState)
                }
            }

            // Groups are combined along the bar axis by summing and across it by maximum. For TOP,
            // a second 70x40 group added to the example above gives totalWidth 120, totalHeight
            // 130, extentWidth 40 and extentHeight 70.
            if (position.isHorizontal) {
                content.totalWidth += groupWidth
                content.totalHeight += groupThicknessWidth
            } else {
                content.totalWidth = max(content.totalWidth, groupWidth)
                content.totalHeight = max(content.totalHeight, groupThicknessWidth)
            }

            if (position.isHorizontal) {
                content.extentWidth = max(content.extentWidth, groupHeight)
                content.extentHeight = max(content.extentHeight, groupThicknessHeight)
            } else {
                content.extentWidth += groupHeight
                content.extentHeight += groupThicknessHeight
            }

        }
        // The combined child states feed resolveSizeAndState, which flags when a child was
        // measured too small.
        return childState
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.heightMeasureSpec = heightMeasureSpec
        this.widthMeasureSpec = widthMeasureSpec

        // Collect specs
        val size = MeasureSpec.getSize(widthMeasureSpec)

        // Collect available space
        val sizeHeight = MeasureSpec.getSize(this.heightMeasureSpec)
        // The bar axis takes the spec size. The cross axis is left at 0 here and replaced from
        // content after measuring.
        var availableWidth = if (position.isHorizontal) size else 0
        var availableHeight = if (position.isHorizontal) 0 else sizeHeight

        // First measurement phase
        var dynamicWidthSpec: Int = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST)
        var dynamicHeightSpec: Int = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST)
        // Under EVEN, each wrap-content child is limited to its group's share of the bar axis; 360
        // px wide with 4 groups gives AT_MOST 90.
        if (groups.isNotEmpty() && repartition == Repartition.EVEN) {
            if (position.isHorizontal) {
                dynamicWidthSpec =
                    MeasureSpec.makeMeasureSpec(availableWidth / groups.size, MeasureSpec.AT_MOST)
            } else {
                dynamicHeightSpec =
                    MeasureSpec.makeMeasureSpec(availableHeight / groups.size, MeasureSpec.AT_MOST)
            }
        }
        var childState = measureGroups(
            dynamicWidthSpec,
            dynamicHeightSpec,
            size,
            sizeHeight
        )

        // Second measurement if necessary (for stretch expansions)
        if (expandPolicy == ExpandPolicy.STRECH) {
            // The second pass pins the cross axis to the strip thickness from the first pass. That
            // is the tallest first button for TOP and BOTTOM, or the widest for LEFT and RIGHT,
            // margins included.
            if (position.isHorizontal) dynamicHeightSpec = MeasureSpec.makeMeasureSpec(
                content.extentWidth,
                MeasureSpec.EXACTLY
            )
            else dynamicWidthSpec =
                MeasureSpec.makeMeasureSpec(content.totalWidth, MeasureSpec.EXACTLY)
            childState = measureGroups(
                dynamicWidthSpec,
                dynamicHeightSpec,
                size,
                sizeHeight
            )
        }

        // Set measurement dimensions
        if (position.isHorizontal) {
            // The cross-axis size is the deepest stack of buttons, so later buttons chained away
            // from the edge still fit inside the view.
            availableHeight = content.extentHeight
        } else {
            availableWidth = content.totalHeight
        }
        val targetHeight = max(availableHeight, suggestedMinimumHeight)
        val targetWidth = max(availableWidth, suggestedMinimumWidth)
        // Thickness of the first-button strip. The border path starts that far up from the bottom
        // of the view.
        contentHeight = content.extentWidth

        // The height state is shifted by 16 bits, following the View convention for the
        // measured-height state.
        setMeasuredDimension(
            resolveSizeAndState(targetWidth, widthMeasureSpec, childState),
            resolveSizeAndState(targetHeight, heightMeasureSpec, childState shl 16)
        )
        sizeListener?.onSizeChanged(targetWidth, targetHeight)
    }

    /**
     * Places the groups in the index range start until endExclusive, or all of them when both are
     * negative. A single negative bound leaves that side open: start -1 with endExclusive 2 covers
     * indices 0 and 1.
     */
    fun layoutGroups(
        mode: Repartition,
        start: Int, // Included or -1 if all from beginning.
        endExclusive: Int // Excluded or -1 if all until end.
    ) {
        // If we want a slice
        val groupsToLayout = if (endExclusive < 0 && start < 0) groups
        else ArrayList<ButtonGroup>().apply {
            groups.forEachIndexed { index, element ->
                if ((start < 0 || index >= start) && (endExclusive < 0 || index < endExclusive))
                    add(element)
            }
        }

        // Setup container bounds
        when (position) {
            // LEFT and RIGHT use a strip as wide as the widest first button, inside the padding,
            // at the matching side. TOP and BOTTOM use a strip as tall as the tallest first
            // button.
            Position.LEFT -> content.setBounds(
                paddingLeft,
                paddingTop,
                paddingLeft + content.totalWidth,
                measuredHeight - paddingBottom
            )
            Position.RIGHT -> content.setBounds(
                measuredWidth - paddingRight - content.totalWidth,
                paddingTop,
                measuredWidth - paddingRight,
                measuredHeight - paddingBottom
            )
            Position.TOP -> content.setBounds(
                paddingLeft,
                paddingTop,
                measuredWidth - paddingRight,
                paddingTop + content.extentWidth
            )
            Position.BOTTOM -> content.setBounds(
                paddingLeft,
                measuredHeight - paddingBottom - content.extentWidth,
                measuredWidth - paddingRight,
                measuredHeight - paddingBottom
            )
        }

        // 1. Compute static layout result
        val groupCount = groupsToLayout.size
        val horizontal = position.isHorizontal
        // Under EVEN with more than one group, the strip is cut into equal cells along the bar
        // axis; a 300 px TOP strip with 3 groups gives cells 100 wide. Otherwise a single cell
        // covers the whole strip.
        if (groupCount > 1 && mode == Repartition.EVEN) {
            if (horizontal) {
                layoutState.cellWidth = content.width / groupCount
                layoutState.cellHeight = content.height
            } else {
                layoutState.cellWidth = content.width
                layoutState.cellHeight = content.height / groupCount
            }
        } else {
            layoutState.cellWidth = content.width
            layoutState.cellHeight = content.height
        }

        // 2. Compute layout initial cursor position and direction
        layoutState.leftward = position == Position.LEFT || (
                mode != Repartition.END &&
                        position != Position.RIGHT
                )
        layoutState.upward = position == Position.TOP || (
                mode != Repartition.END &&
                        position != Position.BOTTOM
                )
        // The first button is centered across the strip's thickness, and also along the bar axis
        // when the mode is EVEN.
        layoutState.stackedHorizontally = mode == Repartition.EVEN || position.isHorizontal
        layoutState.stackedVertically = mode == Repartition.EVEN || !position.isHorizontal
        layoutState.anchorX = if (layoutState.leftward) content.left else content.right
        layoutState.anchorY = if (layoutState.upward) content.top else content.bottom

        // Continuous borders between the cells.
        if (enableBorders && repartition == Repartition.EVEN) {
            val count = groupsToLayout.size
            // height here is this view's current height minus the strip thickness, so the path
            // starts at that y.
            val height = height - contentHeight
            check(repartition == Repartition.EVEN) { "Cannot compute border for $repartition" }

            // Each of the count+1 iterations draws a top segment over one cell and then the cell's
            // right edge down by cellHeight. With cellWidth 100 and 3 groups, the segments cover x
            // 0..400.
            borderPath = Path().apply {
                var start = 0f
                var end = layoutState.cellWidth.toFloat()
                for (i in 0..count) {
                    moveTo(start, height.toFloat())
                    lineTo(end, height.toFloat())
                    lineTo(end, height.toFloat() + layoutState.cellHeight)
                    start = end
                    end += layoutState.cellWidth
                }
            }
        }

        // When the anchor starts at the far end, groups are visited last to first, so the list
        // still reads left to right or top to bottom. END on TOP with A, B, C places C at the
        // right edge, then B, then A.
        val reverse =
            if (position.isHorizontal) !layoutState.leftward else !layoutState.upward
        val groupIndices = if (reverse) groupsToLayout.lastIndex downTo 0 else 0 until groupsToLayout.size
        for (i in groupIndices) {
            val group = groupsToLayout[i]
            if (group.buttons.isNotEmpty()) {
                val firstButton = group.buttons[0]
                var firstItemLayoutParams: MarginLayoutParams? = null
                for (button in group.buttons) {
                    val firstItem = button === firstButton
                    val childView = button.view
                    // 3. Foreach button, we measure relative to state. Value are position relative to parent - so it's left and top margins we want to add.
                    if (childView.visibility != View.GONE) {
                        val layoutParams = childView.layoutParams as MarginLayoutParams
                        val indexInGroup = group.buttons.indexOf(button)
                        // Only the first button is placed relative to the anchor and cell. Its
                        // size is capped to the cell minus margins: 120 wide in a 100 cell with
                        // 8+8 margins gives 84.
                        if (indexInGroup == 0) {

                            // We configure the layout params
                            val childLayoutWidth = childView.measuredWidth.coerceAtMost(
                                layoutState.cellWidth - (
                                        layoutParams.leftMargin + layoutParams.rightMargin
                                        )
                            )
                            val childLayoutHeight = childView.measuredHeight.coerceAtMost(
                                layoutState.cellHeight - (
                                        layoutParams.topMargin + layoutParams.bottomMargin
                                        )
                            )

                            // Horizontal Origin
                            if (layoutState.stackedVertically) {
                                // Centering ignores margins: anchor 0, a 100 cell and a 40-wide
                                // child give left 30 and right 70.
                                if (layoutState.leftward) {
                                    // Center the child in the correct column of cell width. We compute the center of the columns.
                                    val cellCenterX = layoutState.anchorX + layoutState.cellWidth / 2
                                    layoutState.contentLeft = cellCenterX - childLayoutWidth / 2
                                } else {
                                    // Center the child in the correct column of cell width. We compute the center of the columns.
                                    val cellCenterX = layoutState.anchorX - layoutState.cellWidth / 2
                                    layoutState.contentRight = cellCenterX + childLayoutWidth / 2
                                }
                            } else {
                                // Without centering, the button sits against the anchor, inset by
                                // the margin on that side.
                                if (layoutState.leftward) {
                                    layoutState.contentLeft = layoutState.anchorX + layoutParams.leftMargin
                                } else {
                                    layoutState.contentRight =
                                        layoutState.anchorX - layoutParams.rightMargin
                                }
                            }
                            if (layoutState.leftward) {
                                layoutState.contentRight = layoutState.contentLeft + childLayoutWidth
                            } else {
                                layoutState.contentLeft = layoutState.contentRight - childLayoutWidth
                            }

                            // Vertical Origin
                            if (layoutState.stackedHorizontally) {
                                if (layoutState.upward) {
                                    // Center the child in the correct row of cell height. We compute the center of the rows.
                                    val cellCenterY = layoutState.anchorY + layoutState.cellHeight / 2
                                    layoutState.contentTop = cellCenterY - childLayoutHeight / 2
                                } else {
                                    // Center the child in the correct row of cell height. We compute the center of the rows.
                                    val cellCenterY = layoutState.anchorY - layoutState.cellHeight / 2
                                    layoutState.contentBottom = cellCenterY + childLayoutHeight / 2
                                }
                            } else {
                                if (layoutState.upward) {
                                    layoutState.contentTop = layoutState.anchorY + layoutParams.topMargin
                                } else {
                                    layoutState.contentBottom =
                                        layoutState.anchorY - layoutParams.bottomMargin
                                }
                            }
                            if (layoutState.upward) {
                                layoutState.contentBottom = layoutState.contentTop + childLayoutHeight
                            } else {
                                layoutState.contentTop = layoutState.contentBottom - childLayoutHeight
                            }
                        } else {
                            // Later buttons are centered across the previous button's span,
                            // margins included, and start at the cursor's collapsed edge. They are
                            // not capped to the cell.
                            val cellCenterY = (
                                    ((layoutState.cursorBottom - layoutState.cursorTop) / 2) + layoutState.cursorTop
                                    )
                            val cellCenterX = (
                                    ((layoutState.cursorRight - layoutState.cursorLeft) / 2) + layoutState.cursorLeft
                                    )
                            val heightDimension = childView.measuredHeight / 2
                            val widthDimension = childView.measuredWidth / 2
                            // Compute displayed child position regarding cursor state.
                            when (position) {
                                // For LEFT, with the previous cursor at 60 and spanning y 96..144,
                                // a 30x20 button with 4 px margins lands at x 64..94, y 110..130.
                                Position.LEFT -> {
                                    layoutState.cursorLeft += layoutParams.leftMargin
                                    layoutState.cursorRight = layoutState.cursorLeft + childView.measuredWidth
                                    layoutState.cursorBottom = cellCenterY + heightDimension
                                    layoutState.cursorTop = cellCenterY - heightDimension
                                }
                                Position.RIGHT -> {
                                    layoutState.cursorRight -= layoutParams.rightMargin
                                    layoutState.cursorLeft = layoutState.cursorRight - childView.measuredWidth
                                    layoutState.cursorBottom = cellCenterY + heightDimension
                                    layoutState.cursorTop = cellCenterY - heightDimension
                                }
                                Position.TOP -> {
                                    layoutState.cursorTop += layoutParams.topMargin
                                    layoutState.cursorBottom = layoutState.cursorTop + childView.measuredHeight
                                    layoutState.cursorRight = cellCenterX + widthDimension
                                    layoutState.cursorLeft = cellCenterX - widthDimension
                                }
                                Position.BOTTOM -> {
                                    layoutState.cursorBottom -= layoutParams.bottomMargin
                                    layoutState.cursorTop = layoutState.cursorBottom - childView.measuredHeight
                                    layoutState.cursorRight = cellCenterX + widthDimension
                                    layoutState.cursorLeft = cellCenterX - widthDimension
                                }
                            }
                        }

                        // The first button's params are kept for the anchor bump after the group.
                        if (firstItem) {
                            firstItemLayoutParams = layoutParams
                        }

                        // 4. Assign computed position to actual view.
                        // Margins handles are meant to be valid and already handled as a browsing direction.
                        if (firstItem) {
                            childView
                                .layout(
                                    layoutState.contentLeft,
                                    layoutState.contentTop,
                                    layoutState.contentRight,
                                    layoutState.contentBottom
                                )
                        } else {
                            childView.layout(
                                layoutState.cursorLeft,
                                layoutState.cursorTop,
                                layoutState.cursorRight,
                                layoutState.cursorBottom
                            )
                        }

                        // 5. Set cursor position to end of the current button.
                        layoutState.apply {
                            // The cursor becomes the button's bounds grown by its margins. The
                            // edge facing away from the container edge is then collapsed, so the
                            // next button starts just past this one.
                            cursorLeft = childView.left - layoutParams.leftMargin
                            cursorRight = childView.right + layoutParams.rightMargin
                            cursorBottom = childView.bottom + layoutParams.bottomMargin
                            cursorTop = childView.top - layoutParams.topMargin
                            when (position) {
                                Position.LEFT -> cursorLeft = cursorRight
                                Position.RIGHT -> cursorRight = cursorLeft
                                Position.TOP -> cursorTop = cursorBottom
                                Position.BOTTOM -> cursorBottom = cursorTop
                            }
                        }
                    }
                }

                if (firstItemLayoutParams != null) {
                    val anchorLayoutParams = firstItemLayoutParams
                    // Bumps the anchor for next group

                    val horizontal2 = position.isHorizontal
                    // EVEN steps the anchor by exactly one cell, clamped to the strip. Other modes
                    // move it past the first button and its far-side margin: contentRight 56 with
                    // rightMargin 4 puts the next anchor at 60.
                    when (mode) {
                        Repartition.EVEN -> { // Parent directionnality is enough.
                            if (horizontal2) {
                                layoutState.anchorX =
                                    if (layoutState.leftward) min(layoutState.anchorX + layoutState.cellWidth, content.right)
                                    else max(layoutState.anchorX - layoutState.cellWidth, content.left)
                            } else {
                                layoutState.anchorY =
                                    if (layoutState.upward) min(layoutState.anchorY + layoutState.cellHeight, content.bottom)
                                    else max(layoutState.anchorY - layoutState.cellHeight, content.top)
                            }
                        }
                        else -> {
                            if (horizontal2) { // Take margins into account.
                                layoutState.anchorX =
                                    if (layoutState.leftward) layoutState.contentRight + anchorLayoutParams.rightMargin
                                    else layoutState.contentLeft - anchorLayoutParams.leftMargin
                            } else { // Take opposite margins into account
                                layoutState.anchorY =
                                    if (layoutState.upward) layoutState.contentBottom + anchorLayoutParams.bottomMargin
                                    else layoutState.contentTop - anchorLayoutParams.topMargin
                            }
                        }
                    }
                }
            }
        }

        // Exiting buttons are re-placed on every layout at their snapshot, using their current
        // measured size. LEFT and TOP keep left and top. RIGHT and BOTTOM keep their distance from
        // the far edge computed from content, so a resize moves them with that edge.
        for (exitingButton in exitingButtons) {
            val exitingButtonView = exitingButton.view
            val height = exitingButtonView.measuredHeight
            val width = exitingButtonView.measuredWidth
            var left = 0
            var top = 0
            when (position) {
                Position.LEFT -> {
                    left = exitingButton.left
                    top = exitingButton.top
                }
                Position.RIGHT -> {
                    left = content.totalHeight - exitingButton.rightOffset - width
                    top = exitingButton.top
                }
                Position.TOP -> {
                    left = exitingButton.left
                    top = exitingButton.top
                }
                Position.BOTTOM -> {
                    left = exitingButton.left
                    top = content.extentHeight - exitingButton.bottomOffset - height
                }
            }
            exitingButtonView.layout(left, top, left + width, top + height)
        }
    }

    /**
     * Layout ignores the given bounds and works from the measured size and content. Under SIDES, 5
     * groups split into indices 0..1 laid out as START and 2..4 as END. The two calls share
     * layoutState.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (repartition == Repartition.SIDES) {
            layoutGroups(Repartition.START, -1, groups.size / 2)
            layoutGroups(Repartition.END, groups.size / 2, -1)
        } else {
            layoutGroups(repartition, -1, -1)
        }
    }

    //endregion


    //region View API

    override fun removeAllViews() {
        // The group bookkeeping is cleared before the children go, so later lookups and layout
        // passes see no groups.
        groups.clear()
        groupMap.clear()
        buttonMap.clear()
        super.removeAllViews()
    }

    override fun toString(): String =
        if (::position.isInitialized) position.name else "no position"

    //endregion


    //region Drawing

    override fun onDraw(canvas: Canvas) {
        if (enableBorders) {
            // Only the path from the last layout is drawn. borderPaint exists whenever
            // enableBorders is true, because init creates it under the same flag.
            borderPath?.let { canvas.drawPath(it, borderPaint!!) }
        }
    }

    //endregion
}
