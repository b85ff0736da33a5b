package com.lorrazo.chatface;

/**
 * One cell of the emoji panel: the drawable of the face and the "[name]" text it stands for. A
 * filler cell has id 0 and no text; the delete key has the face_del_icon id and no text.
 */
public class ChatEmoji {
	/**
	 * Drawable resource id; 0 marks a filler cell that FaceAdapter leaves blank.
	 */
	private int id;
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
