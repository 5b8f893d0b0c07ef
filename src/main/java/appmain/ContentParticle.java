package appmain;

import java.util.Vector;

// informazioni su contenuto (tag -> XmlTypeRef, compositori -> ContentParticle)
public final class ContentParticle
{
   public Vector items = null;
   public Vector children = null;
}
