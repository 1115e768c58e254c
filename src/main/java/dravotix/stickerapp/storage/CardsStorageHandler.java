/*
 * Persists custom cards and card templates in two SnappyDB key-value stores, each named by a
 * string resource and keyed by the item's id. Every public method opens its store, does one
 * operation and closes the store in a finally block, so no handle stays open between calls.
 * Failures are printed and then swallowed. Writes and deletes give the caller no sign of failure,
 * and reads return whatever list was built so far, which may be empty. A single lazily created
 * instance holds the Context it was given on first use.
 */
package dravotix.stickerapp.storage;

import android.content.Context;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.KeyIterator;
import com.snappydb.SnappydbException;

import java.util.ArrayList;

import dravotix.stickerapp.R;
import dravotix.stickerapp.adapter.item.CardTemplate;
import dravotix.stickerapp.adapter.item.CustomCard;

public class CardsStorageHandler {


    /**
     * Created on the first getInstance call; later calls ignore their Context argument and reuse
     * the first one.
     */
    private static CardsStorageHandler instance;
    private Context mContext;


    public static CardsStorageHandler getInstance(Context _context) {
        if (instance == null) {
            instance = new CardsStorageHandler(_context);
        }
        return instance;
    }

    private CardsStorageHandler(Context _context) {
        this.mContext = _context;
    }

    /**
     * Each call opens a fresh handle, and the calling method closes it in its finally block.
     */
    private DB openTemplatesDB() throws SnappydbException {
        return DBFactory.open(this.mContext, this.mContext.getString(R.string.TEMPLATES_DB));
    }

    private DB openCardsDB() throws SnappydbException {
        return DBFactory.open(mContext, mContext.getString(R.string.MY_CARDS_DB));
    }

    /**
     * Writes the card under its id, replacing any card already stored under that id.
     */
    public void storeCustomCard(CustomCard customCard) {
        DB db = null;
        try {
            db = openCardsDB();
            db.put(customCard.getId(), customCard);
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void storeCardTemplate(CardTemplate cardTemplate) {
        DB db = null;
        try {
            db = openTemplatesDB();
            db.put(cardTemplate.getId(), cardTemplate);
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes the template store match the given list. Each template is written first, then any
     * stored key that is not among the new ids is deleted. For example, stored keys a, b, c and a
     * new list holding b and d leave b and d. Each write and delete opens and closes the store on
     * its own, and a step that fails is skipped without stopping the rest.
     */
    public void replaceCardTemplates(ArrayList<CardTemplate> cardTemplates) {
        ArrayList<String> ids = new ArrayList<>();
        for (CardTemplate cardTemplate : cardTemplates) {
            ids.add(cardTemplate.getId());
            storeCardTemplate(cardTemplate);
        }
        ArrayList<String> oldIds = getCardTemplatesKeys();
        for (String id : oldIds) {
            if (!ids.contains(id)) {
                deleteCardTemplate(id);
            }
        }
    }

    public ArrayList<CardTemplate> getCardTemplates() {
        ArrayList<CardTemplate> cardTemplates = new ArrayList<>();
        DB db = null;
        KeyIterator keyIterator = null;
        try {
            db = openTemplatesDB();

            keyIterator = db.allKeysIterator();
            while (keyIterator.hasNext()) {
                // next(1) fetches a batch of at most one key, so [0] is that key and the loop
                // reads one key per pass.
                String key = keyIterator.next(1)[0];
                CardTemplate cardTemplate = db.getObject(key, CardTemplate.class);
                cardTemplates.add(cardTemplate);
            }
            // If reading throws mid-loop, the templates read so far are returned.
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            // The iterator is closed before the database it was taken from.
            if (keyIterator != null) {
                keyIterator.close();
            }
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
        return cardTemplates;
    }

    public ArrayList<String> getCardTemplatesKeys() {
        ArrayList<String> keys = new ArrayList<>();
        DB db = null;
        try {
            db = openTemplatesDB();

            KeyIterator keyIterator = db.allKeysIterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next(1)[0];
                keys.add(key);
            }
            keyIterator.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
        return keys;
    }

    /**
     * Reads the custom-card store the same way getCardTemplates reads templates; an error in
     * mid-loop returns the cards read so far.
     */
    public ArrayList<CustomCard> getCustomCards() {
        ArrayList<CustomCard> customCards = new ArrayList<>();
        DB db = null;
        KeyIterator keyIterator = null;
        try {
            db = openCardsDB();

            keyIterator = db.allKeysIterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next(1)[0];
                CustomCard customCard = db.getObject(key, CustomCard.class);
                customCards.add(customCard);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            if (keyIterator != null) {
                keyIterator.close();
            }
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
        return customCards;
    }

    /**
     * Removes the card stored under id; any exception is printed and the method returns normally.
     */
    public void deleteCustomCard(String id) {
        DB db = null;
        try {
            db = openCardsDB();
            db.del(id);
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void deleteCardTemplate(String id) {
        DB db = null;
        try {
            db = openTemplatesDB();
            db.del(id);
        } catch (SnappydbException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
