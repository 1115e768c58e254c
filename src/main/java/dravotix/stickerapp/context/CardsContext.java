/*
 * Declares an empty class with no fields or methods.
 */
package dravotix.stickerapp.context;

public class CardsContext {
}
