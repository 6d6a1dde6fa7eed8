/*
 * Binds client rows, given as column-to-text maps such as DatabaseHelper.query returns, into list
 * items built from a caller-given layout. getView inflates the layout and caches its views in a
 * holder on the first call, and reuses the holder for recycled views. It fills a multi-line text
 * block, tags the three buttons with the client's id and position, and alternates row background
 * colors.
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

public class ClientListAdapter extends ArrayAdapter<HashMap<String,String>> {

      /**
       * getView casts this to Activity to get its inflater, so the adapter must be built with an
       * Activity context.
       */
      private Context context;
      private int layoutId;
      /**
       * The same list handed to the ArrayAdapter constructor; getView reads rows from this
       * reference by position.
       */
      private ArrayList<HashMap<String,String>> items=null;
      private DatabaseHelper dbHelper;

         public ClientListAdapter(Context c,int layoutId,ArrayList<HashMap<String,String>> items){
              super(c,layoutId,items);
              this.context=c;
              this.layoutId=layoutId;
              this.dbHelper= new DatabaseHelper(c);
              this.items=items;
            }

          /**
           * Holds the looked-up child views and is stored as the item view's tag, so recycled
           * views skip the findViewById calls.
           */
          private static class ClientViewHolder{
              private TextView nameView;
              private ImageView deleteButton,editButton,detailButton;
               }

           @Override
             public View getView(int position, View convertView, ViewGroup parent) {
                  View view = convertView;
              //use class ClientViewHolder
               ClientViewHolder holder = null;
               // position must be a valid index in items, or get throws IndexOutOfBoundsException.
               HashMap<String,String> item=this.items.get(position);

                  if(view == null)
                  {
                            LayoutInflater cInflater = ((Activity)this.context).getLayoutInflater();
                            view = cInflater.inflate(this.layoutId, parent, false);

                    //when init clientViewholder
                        holder = new ClientViewHolder();
                        holder.nameView = view.findViewById(R.id.viewNameClient);
                        holder.deleteButton = view.findViewById(R.id.imgdeleteClient);
                        holder.editButton = view.findViewById(R.id.imgeditClient);
                        holder.detailButton = view.findViewById(R.id.imgdetailClient);
                      view.setTag(holder);

                 }
                 else
                 {
                    holder = (ClientViewHolder) view.getTag();
                 }

                              String txtName = item.get("client_name");
                              String txtTel = item.get("client_tel");
                              String tradeName = item.get("client_trade_name");
                              // A missing or non-numeric "id" value makes parseInt throw, so every
                              // row map needs an integer id.
                              int id = Integer.parseInt(item.get("id"));
                              String address = item.get("client_address");
                              // Gives four lines: "id- name", then phone, address and trade
                              // activity, each after an Arabic label; a null column appears as the
                              // text "null".
                              String finalText = id + "- " + txtName + "\nالهاتف: " + txtTel + "\nالعنوان: "+address+"\n النشاط التجاري:"+tradeName;


                        //setText name client
                       holder.nameView.setText(finalText);
                       //set tag -- id and pos : index in listClient
                       holder.deleteButton.setTag("id:"+id+";pos:"+position);
                       // Each button tag packs the client id and list position, e.g. id 12 at
                       // position 4 gives "id:12;pos:4", for click handlers to parse.
                       holder.editButton.setTag("id:"+id+";pos:"+position);
                       holder.detailButton.setTag("id:"+id+";pos:"+position);


                        // The row view's id is set to the client id so a click on the whole row
                        // can recover it.
                        view.setId(id);

                        //change color
                          int colorBg = Color.parseColor((position%2==1)?"#dbe6d4":"#ffffff");
                         // Odd positions get a light green background and even positions white,
                         // e.g. position 1 is tinted and position 2 is white.
                         view.setBackgroundColor(colorBg);

                return view;
               }
               }
