/*
 * Holds named int identifiers in the same pattern as the drawable table: literal-initialized
 * fields are inlined compile-time constants, while eight blank finals get their values in the
 * static block and are read at run time.
 */
package app.resources;

public final class MotionIds
{
  public static final int design_appbar_state_list_animator = 2130837505;
  /**
   * Blank final, so not a constant expression; it gets 2130837506, right after 2130837505 above.
   */
  public static final int design_fab_hide_motion_spec;
  public static final int design_fab_show_motion_spec;
  public static final int linear_indeterminate_line1_head_interpolator;
  public static final int linear_indeterminate_line1_tail_interpolator;
  public static final int linear_indeterminate_line2_head_interpolator;
  public static final int linear_indeterminate_line2_tail_interpolator;
  public static final int mtrl_btn_state_list_anim = 2130837512;
  public static final int mtrl_btn_unelevated_state_list_anim = 2130837513;
  public static final int mtrl_card_state_list_anim = 2130837514;
  public static final int mtrl_chip_state_list_anim = 2130837515;
  public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837516;
  public static final int mtrl_extended_fab_change_size_expand_motion_spec = 2130837517;
  public static final int mtrl_extended_fab_hide_motion_spec = 2130837518;
  public static final int mtrl_extended_fab_show_motion_spec = 2130837519;
  public static final int mtrl_extended_fab_state_list_animator = 2130837520;
  public static final int mtrl_fab_hide_motion_spec = 2130837521;
  public static final int mtrl_fab_show_motion_spec = 2130837522;
  /**
   * Blank like those above; it and the next field take 2130837523 and 2130837524. The table then
   * covers 2130837505 to 2130837524 with no gaps.
   */
  public static final int mtrl_fab_transformation_sheet_collapse_spec;
  public static final int mtrl_fab_transformation_sheet_expand_spec;

  // Assigned at class initialization rather than as compile-time constants
  static
  {
    // This block runs once at class initialization. The six values 2130837506 to 2130837511 fill
    // the run before mtrl_btn_state_list_anim.
    design_fab_hide_motion_spec = 2130837506;
    design_fab_show_motion_spec = 2130837507;
    linear_indeterminate_line1_head_interpolator = 2130837508;
    linear_indeterminate_line1_tail_interpolator = 2130837509;
    linear_indeterminate_line2_head_interpolator = 2130837510;
    linear_indeterminate_line2_tail_interpolator = 2130837511;
    mtrl_fab_transformation_sheet_collapse_spec = 2130837523;
    mtrl_fab_transformation_sheet_expand_spec = 2130837524;
  }
}
