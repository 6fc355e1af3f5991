// Stand-in for the chat SDK's MessageBody (com.easemob): base of the message contents.
package com.easemob.chat;

public abstract class MessageBody {
}
