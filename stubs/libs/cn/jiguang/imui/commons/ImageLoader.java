// Stand-in for Aurora IMUI (cn.jiguang.imui): the loader the message list asks for avatars and photos.
package cn.jiguang.imui.commons;

import android.widget.ImageView;

public interface ImageLoader {

    /** Loads the sender's avatar, given as IUser.getAvatarFilePath(), into the row's avatar view. */
    void loadAvatarImage(ImageView avatarImageView, String string);

    /** Loads a photo message's picture, given as IMessage.getMediaFilePath(), into the row's photo view. */
    void loadImage(ImageView imageView, String string);
}
