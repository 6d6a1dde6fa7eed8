/*
 * Binds currency rows, given as maps with "id" and "curr_name" keys, into list items built from a
 * caller-given layout. It reuses the client list's view ids for the name text and the three
 * buttons, caching them in a holder stored as the view tag. Each item shows "id- name." with
 * button tags carrying id and position, and alternating backgrounds.
 */
package dorlania.yemoney.hisabati.helpers;

import dorlania.yemoney.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrencyListAdapter extends ArrayAdapter<HashMap<String,String>> {

      /**
       * Must be an Activity, because getView casts it to get the layout inflater.
       */
      private Context context;
      private int layoutId;
      private ArrayList<HashMap<String,String>> items=null;
      private DatabaseHelper dbHelper;

         public CurrencyListAdapter(Context c,int layoutId,ArrayList<HashMap<String,String>> items){
              super(c,layoutId,items);
              this.context=c;
              this.layoutId=layoutId;
              this.dbHelper= new DatabaseHelper(c);
              this.items=items;
            }

          private static class CurrencyViewHolder{
              private TextView nameView;
              private ImageView deleteButton,editButton,detailButton;
               }

           @Override
             public View getView(int position, View convertView, ViewGroup parent) {
                  View view = convertView;
              //use class CurrencyViewHolder
               CurrencyViewHolder holder = null;
               // position must index into items; an out-of-range position throws
               // IndexOutOfBoundsException.
               HashMap<String,String> item=this.items.get(position);

                  // A null convertView means no recycled view, so the layout is inflated and a new
                  // holder is attached; otherwise the holder is read back from the tag.
                  if(view == null)
                  {
                            LayoutInflater cInflater = ((Activity)this.context).getLayoutInflater();
                            view = cInflater.inflate(this.layoutId, parent, false);

                    //when init CurrencyViewHolder
                        holder = new CurrencyViewHolder();
                        // The given layout must contain these client-named ids, since the same ids
                        // are looked up for currency rows.
                        holder.nameView = view.findViewById(R.id.viewNameClient);
                        holder.deleteButton = view.findViewById(R.id.imgdeleteClient);
                        holder.editButton = view.findViewById(R.id.imgeditClient);
                        holder.detailButton = view.findViewById(R.id.imgdetailClient);
                      view.setTag(holder);

                 }
                 else
                 {
                    holder = (CurrencyViewHolder) view.getTag();
                 }

                              String txtName = item.get("curr_name");
                              // The "id" value must parse as an integer or getView throws
                              // NumberFormatException.
                              int id = Integer.parseInt(item.get("id"));
                              // For example, id 1 with curr_name "USD" shows "1- USD.".
                              String finalText = id + "- " + txtName +".";


                        //setText currency name
                       holder.nameView.setText(finalText);
                       //set tag -- id and pos : index in list
                       holder.deleteButton.setTag("id:"+id+";pos:"+position);
                       // Each tag has the form "id:N;pos:M", e.g. currency 2 at position 0 gives
                       // "id:2;pos:0".
                       holder.editButton.setTag("id:"+id+";pos:"+position);
                       holder.detailButton.setTag("id:"+id+";pos:"+position);


                        // The currency id becomes the view id so a row click can recover it.
                        view.setId(id);

                        //change color
                          int colorBg = Color.parseColor((position%2==1)?"#dbe6d4":"#ffffff");
                         // Odd positions get a light green background, even positions white.
                         view.setBackgroundColor(colorBg);

                return view;
               }
               }
