/*
 * Describes one effect on a comic frame. The type string names which payload it uses: image
 * frames, property or gradient animation, a state image, or sound. copy deep-copies the scalar
 * fields and every payload that is non-null in the source. Each nested class has its own copy, and
 * these copies chain down to the image lists.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

import java.util.ArrayList;
import java.util.List;

public class FrameEffectInfo implements IUnProguardComi {

    //动画
    public static final String TYPE_ANI_IMAGE = "ani_image";                            //图片帧动画
    public static final String TYPE_ANI_PROPERTY = "ani_property";                      //图片属性动画
    public static final String TYPE_ANI_GRADIENT = "ani_gradient";                      //性渐变动画

    //显示多个图片
    public static final String TYPE_STATE_IMAGE = "state_image";                         //显示多个图片

    //音频
    public static final String TYPE_SOUND = "sound";

    //震动
    public static final String TYPE_VIRBATE = "vibrate";

    public long frame_id;
    public long effect_id;
    public String type;
    public String start_condition;
    public int duration;
    public int offset;
    /**
     * These initializers are the defaults for a new instance; copy always overwrites all four.
     */
    public boolean show_after_end = true;
    public boolean need_wait = true;
    public boolean downres_in_loading = false;  //默认downres is false
    public boolean start_even_invisible = false;
    public AnimationImage ani_image;
    public AnimationProperty ani_property;
    public AnimationGradient ani_gradient;
    public Sound sound;
    public StateImage state_image;

    /**
     * A null source leaves this object untouched. A payload that is null in the source is not
     * cleared here, so copying into a reused object can leave an older payload in place.
     */
    public void copy(FrameEffectInfo info) {
        if (info == null) {
            return;
        }

        this.frame_id = info.frame_id;
        this.effect_id = info.effect_id;
        this.start_condition = info.start_condition;
        this.type = info.type;
        this.duration = info.duration;
        this.offset = info.offset;
        this.show_after_end = info.show_after_end;
        this.need_wait = info.need_wait;
        this.downres_in_loading = info.downres_in_loading;
        this.start_even_invisible = info.start_even_invisible;
        // Each payload gets a new instance before copying, so editing the copy never changes the
        // source's nested objects.
        if (info.ani_image != null) {
            this.ani_image = new AnimationImage();
            this.ani_image.copy(info.ani_image);
        }

        if (info.ani_property != null) {
            this.ani_property = new AnimationProperty();
            this.ani_property.copy(info.ani_property);
        }

        if (info.ani_gradient != null) {
            this.ani_gradient = new AnimationGradient();
            this.ani_gradient.copy(info.ani_gradient);
        }

        if (info.state_image != null) {
            this.state_image = new StateImage();
            this.state_image.copy(info.state_image);
        }

        if (info.sound != null) {
            this.sound = new Sound();
            this.sound.copy(info.sound);
        }
    }

    /**
     * Describes a frame-by-frame animation made of images shown in list order, each with its own
     * wait_time.
     */
    public static class AnimationImage implements IUnProguardComi {
        public int image_list_width;
        public int image_list_height;

        //是否循环显示
        public int loop;
        public List<Image> imagelist;

        /**
         * The source must not be null, since its fields are read directly. A null imagelist in the
         * source leaves this object's list as it was.
         */
        public void copy(AnimationImage info) {
            this.image_list_width = info.image_list_width;
            this.image_list_height = info.image_list_height;
            this.loop = info.loop;
            if (info.imagelist != null) {
                this.imagelist = new ArrayList<Image>();
                for (Image tmpInfo: info.imagelist) {
                    Image copyInfo = new Image();
                    copyInfo.copy(tmpInfo);
                    this.imagelist.add(copyInfo);
                }
            }
        }

        /**
         * A single animation frame; its copy also dereferences its argument without a null check.
         */
        public static class Image {
            public String image;
            public int wait_time;

            public void copy(Image info) {
                this.image = info.image;
                this.wait_time = info.wait_time;
            }
        }
    }

    public static class AnimationProperty implements IUnProguardComi {
        public String image;
        public int image_width;
        public int image_height;
        public int loop;
        public Property property;

        /**
         * Always builds a new Property and copies from info.property, so the source's property is
         * expected to be set.
         */
        public void copy(AnimationProperty info) {
            this.image = info.image;
            this.image_width = info.image_width;
            this.image_height = info.image_height;
            this.property = new Property();
            this.property.copy(info.property);
            this.loop = info.loop;
        }

        public class Property {
            public String alpha;             //值为"0@0,1@100"的形式

            public void copy(Property info) {
                this.alpha = info.alpha;
            }
        }
    }

    public static class AnimationGradient implements IUnProguardComi {
        public static final int LOOP_MODE_RESTART = 0;
        public static final int LOOP_MODE_REVERSE = 1;

        public String image;
        public int image_width;
        public int image_height;
        public String scale;         //值为"0@0,1@100"的形式
        public String alpha;         //值为"0@0,1@100"的形式
        public int loop;             //是否循环显示
        public int loop_mode;        //循环类型，默认重播（0)，1为从结束倒转回开头

        /**
         * Copies all seven fields directly; the scale and alpha strings are shared, which is
         * harmless because Java strings are immutable.
         */
        public void copy(AnimationGradient info) {
            this.image = info.image;
            this.image_width = info.image_width;
            this.image_height = info.image_height;
            this.scale = info.scale;
            this.alpha = info.alpha;
            this.loop = info.loop;
            this.loop_mode = info.loop_mode;
        }
    }

    /**
     * A state image holds a single image reference and its declared size.
     */
    public static class StateImage implements IUnProguardComi {
        public String image;
        public int image_width;
        public int image_height;

        public void copy(StateImage info) {
            this.image = info.image;
            this.image_width = info.image_width;
            this.image_height = info.image_height;
        }
    }

    /**
     * other_sound_action holds one of the three OTHER_SOUND_ACTION_* values.
     */
    public static class Sound implements IUnProguardComi {
        public static final int OTHER_SOUND_ACTION_PAUSE = 0;
        public static final int OTHER_SOUND_ACTION_STOP = 1;
        public static final int OTHER_SOUND_ACTION_NOACTION = 2;

        public String sound;
        public int sound_volume;
        public int other_sound_action;
        public int second_to_restart;
        public int loop;

        /**
         * All fields are primitives or a string, so this flat copy is already independent of the
         * source.
         */
        public void copy(Sound info) {
            this.sound = info.sound;
            this.sound_volume = info.sound_volume;
            this.other_sound_action = info.other_sound_action;
            this.second_to_restart = info.second_to_restart;
            this.loop = info.loop;
        }
    }
}
